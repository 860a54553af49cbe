/*
 * Serves an update version file and a package from a local HttpServer and checks HttpDownloader,
 * UpdateInfoParser and FileManager against it. The version file's URL points back at the same
 * server, so the parsed item drives the second download. Other tests give the server chunked and
 * broken responses and feed the parser and saver streams that fail partway, checking that failures
 * return false or null, leave no file behind and keep no file descriptor open.
 */
package com.evvato.remote.updateService.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.evvato.remote.updateService.util.version.UpdateInfoParser;
import com.evvato.remote.updateService.util.version.UpdateItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Update check: the version file and the package come from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    /**
     * The package body served at /Monitor.apk; every download is compared byte for byte against
     * it.
     */
    private static final byte[] APK = "PK-monitor-2.1".getBytes(StandardCharsets.US_ASCII);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Built after binding so it carries the chosen port; the version XML embeds it.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><item><version_url>" + base
                + "/Monitor.apk</version_url><version_number>2.1</version_number>"
                + "<version_md5>9a0364b9e99bb480dd25e1f0284c8555</version_md5></item></update>";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path other than the two known ones gets 404 with no body, which
            // failedDownloadLeavesNoFile uses.
            byte[] body = path.equals("/version.xml") ? xml.getBytes(StandardCharsets.UTF_8)
                    : path.equals("/Monitor.apk") ? APK : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the response body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void versionFileAndPackageAreDownloaded() throws Exception {
        // downloadFile is given full target paths, both in this directory.
        String dir = Environment.getExternalStorageDirectory() + "/Exampleco/upgrade";
        assertTrue(HttpDownloader.downloadFile(base + "/version.xml", dir + "/version.xml"));
        List<UpdateItem> items;
        try (InputStream in = new FileInputStream(dir + "/version.xml")) {
            items = new UpdateInfoParser().parse(in);
        }
        assertEquals(1, items.size());
        assertEquals("2.1", items.get(0).getVersionNumber());
        assertEquals("9a0364b9e99bb480dd25e1f0284c8555", items.get(0).getVersionMd5());

        // The URL comes from the parsed file, so this also checks the parser's version_url against
        // the server.
        assertTrue(HttpDownloader.downloadFile(items.get(0).getVersionUrl(), dir + "/Monitor.apk"));
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "Monitor.apk").toPath()));

        File saved;
        try (InputStream in = new URL(items.get(0).getVersionUrl()).openStream()) {
            // saveStream places its folder under external storage rather than under dir, as the
            // expected path below shows.
            saved = new FileManager().saveStream("upgrade/", "Monitor.apk", in);
        }
        assertEquals(new File(Environment.getExternalStorageDirectory(), "upgrade/Monitor.apk"), saved);
        assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aPackageSentWithoutLengthIsDownloadedAndACutOffOneLeavesNothingOpen() throws Exception {
        for (String path : new String[]{"/chunked", "/cut"}) {
            // HttpServer routes a request to the longest matching context path, so these take
            // precedence over the root handler.
            server.createContext(path, exchange -> {
                // A length of 0 makes HttpServer send the body chunked, with no Content-Length.
                exchange.sendResponseHeaders(200, 0); // chunked: no length
                exchange.getResponseBody().write(APK);
                exchange.getResponseBody().flush();
                if (path.equals("/cut")) {
                    // Thrown after flushing without closing, so the client gets the body bytes but
                    // never the final chunk.
                    throw new IllegalStateException("the connection drops"); // the server closes it
                }
                exchange.close();
            });
        }
        File target = new File(Environment.getExternalStorageDirectory(), "chunked.apk");
        assertTrue(HttpDownloader.downloadFile(base + "/chunked", target.getPath()));
        assertArrayEquals(APK, Files.readAllBytes(target.toPath()));

        // The target is the same path with "chunked" replaced, i.e. cut.apk next to chunked.apk.
        assertFalse(HttpDownloader.downloadFile(base + "/cut", target.getPath().replace("chunked", "cut")));
        // On Linux, /proc/self/fd holds one symbolic link per open descriptor of this process.
        for (File fd : new File("/proc/self/fd").listFiles()) { // the files this process holds open
            try {
                assertFalse(Files.readSymbolicLink(fd.toPath()).toString().contains("cut.apk"));
            } catch (java.nio.file.NoSuchFileException closedMeanwhile) {
            }
        }
    }

    @Test
    public void aStreamThatFailsPartwayFailsTheSaveAndTheParse() throws Exception {
        // cutOff("PK-mon") yields 6 bytes and then throws, so saveStream returns null; the next
        // line checks no partial file stays.
        assertNull(new FileManager().saveStream("upgrade/", "cut.apk", cutOff("PK-mon")));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "upgrade/cut.apk").exists());
        try {
            new UpdateInfoParser().parse(cutOff("<update><item><version_number>2"));
            fail();
        } catch (XmlPullParserException e) {
            // The parser reports the stream's IOException as the detail of its
            // XmlPullParserException.
            assertTrue(e.getDetail() instanceof IOException);
        }
    }

    /** The text, then a read error (twice more, then the end, so a parse that ignores it still ends). */
    private static InputStream cutOff(String text) {
        return new InputStream() {
            // Once the text runs out, the next three reads throw (failures 0, 1, 2) and every read
            // after that returns -1.
            final InputStream head = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            int failures;

            @Override
            public int read() throws IOException {
                int b = head.read();
                if (b < 0 && failures++ < 3) {
                    throw new IOException("connection reset");
                }
                return b;
            }
        };
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        File target = new File(Environment.getExternalStorageDirectory(), "missing.apk");
        // /missing.apk falls to the root handler's 404.
        assertFalse(HttpDownloader.downloadFile(base + "/missing.apk", target.getPath()));
        assertFalse(target.exists());
    }
}
