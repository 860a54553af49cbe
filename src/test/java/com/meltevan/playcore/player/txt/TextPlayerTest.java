/*
 * Drives the text and font players through PlayExample: a GBK file scrolling on its background, a
 * font fetched over HTTP from a loopback server named by the http_server preference, and
 * byte-order-mark detection in both text readers. It also covers the three movemode directions,
 * defaults for absent or non-numeric style values, and MyTextureView releasing its surface. write
 * puts files under target/play, and count tallies exact-colour pixels in a snapshot. Most checks
 * compare such counts, or the view's move offsets, against thresholds rather than exact images.
 */
package com.meltevan.playcore.player.txt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.evnetix.utils.bitmaputil.BitmapUtil;
import com.meltevan.playcore.example.DeviceSurfaceView;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.example.PlayExample.Run;
import com.meltevan.playcore.player.subtitle.SubtitlePlayer;
import com.meltevan.preference.MeltevanProviderPreference;
import com.meltevan.preference.NiisPlayerFilePath;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The text and font players (txt.TextPlayer on TextSurfaceView), played through PlayCore by the example. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi", shadows = DeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPlayerTest {
    /**
     * Shared style: red 40 px text at speed 3 with no bold, italic or underline. Tests edit it
     * with string replace, so the exact spacing and attribute text matter.
     */
    private static final String STYLE = "bold=\"0\" italic=\"0\" udl=\"0\" fsize=\"40\" color=\"#FF0000\" speed=\"3\"";

    /**
     * Joins the parts in order, so a byte-order mark can be put before encoded text. It creates
     * target/play if needed and overwrites any earlier file of that name.
     */
    static File write(String name, byte[]... parts) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part);
        }
        File f = new File("target/play/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), all.toByteArray());
        return f;
    }

    /**
     * Exact ARGB match, so antialiased edge pixels in other shades are not counted.
     */
    static int count(Bitmap shot, int color) {
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                n += shot.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void textFileScrollsOnItsBackground() throws Exception {
        // GBK bytes with no byte-order mark, so the reader has to fall back to GBK.
        File txt = write("gbk.txt", "Hello 你好".getBytes("GBK"));
        Run run = PlayExample.play("text", txt.getPath(), 1000,
                "<arguments bgcolor=\"#FFFF00FF\" movemode=\"1\" " + STYLE + "/>");
        assertTrue(run.events.contains("prepared"));
        assertTrue(run.events.contains("end"));
        Bitmap shot = BitmapUtil.getBmp(run.png.getPath());
        // The expected background is Color.YELLOW, 0xFFFFFF00, not the magenta that
        // Color.parseColor would make of #FFFF00FF read as #AARRGGBB.
        assertTrue(count(shot, Color.RED) > 200);
        assertTrue(count(shot, Color.YELLOW) > 100000);
    }

    @Test
    public void fontIsFetchedFromTheServerIntoTheFontsFolder() throws Exception {
        // The server holds 黑体 (simhei.ttf) as a copy of a font this machine has.
        byte[] font = Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath());
        // Paths the server was asked for, appended on the server thread and read by the test.
        List<String> asked = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // Only /fonts/simhei.ttf exists. Every other path gets 404 with no body, which the
            // second play depends on.
            boolean found = exchange.getRequestURI().getPath().equals("/fonts/simhei.ttf");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? font.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(font);
                }
            }
        });
        server.start();
        try {
            // Points the font download at this loopback server through the http_server preference.
            MeltevanProviderPreference.setMeltevanPreference(RuntimeEnvironment.getApplication(), "http_server",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            Run run = PlayExample.play("font", "notice", 500,
                    "<arguments caption=\"Serif caption\" font=\"黑体\" movemode=\"0\" " + STYLE + "/>");
            assertTrue(run.events.contains("prepared"));
            // Exactly one request so far, so the first play fetched only this file, and only once.
            assertEquals("[/fonts/simhei.ttf]", asked.toString());
            File saved = new File(NiisPlayerFilePath.getSDcard() + "/meltevan/fonts/simhei.ttf");
            // The saved file must match byte for byte, so a partial or altered download fails
            // here.
            assertArrayEquals(font, Files.readAllBytes(saved.toPath()));
            // A non-null private typeface field shows the downloaded font was applied; the
            // missing-font case below expects null.
            assertNotNull(ReflectionHelpers.getField(((TextPlayer) run.core.getPlayer()).textSurface, "typeface"));

            // A font the server lacks: the text still plays, in the default face.
            Run missing = PlayExample.play("font", "other", 500,
                    "<arguments caption=\"Plain caption\" font=\"楷体\" movemode=\"0\" " + STYLE + "/>");
            assertTrue(missing.events.contains("prepared"));
            // 楷体 was asked for as simkai.ttf, and the 404 left no file behind.
            assertTrue(asked.contains("/fonts/simkai.ttf"));
            assertFalse(new File(NiisPlayerFilePath.getSDcard() + "/meltevan/fonts/simkai.ttf").exists());
            assertNull(ReflectionHelpers.getField(((TextPlayer) missing.core.getPlayer()).textSurface, "typeface"));
            // Still over 100 red pixels, so the caption drew in the default face.
            assertTrue(count(BitmapUtil.getBmp(missing.png.getPath()), Color.RED) > 100);
        } finally {
            // Stops the server even when an assertion fails, so its thread and port do not outlive
            // the test.
            server.stop(0);
        }
    }

    @Test
    public void byteOrderMarkChoosesTheEncodingElseGbk() throws Exception {
        String text = "你好";
        // le.txt, be.txt and u8.txt carry the UTF-16LE, UTF-16BE and UTF-8 marks before the text;
        // gbk.txt has no mark.
        File[] files = {
                write("le.txt", new byte[] {(byte) 0xFF, (byte) 0xFE}, text.getBytes("UTF-16LE")),
                write("be.txt", new byte[] {(byte) 0xFE, (byte) 0xFF}, text.getBytes("UTF-16BE")),
                write("u8.txt", new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, text.getBytes("UTF-8")),
                write("gbk.txt", text.getBytes("GBK")),
        };
        // Expected results of resolveCode in file order: FF FE gives UTF-16, FE FF gives Unicode,
        // EF BB BF gives UTF-8, and no mark gives GBK.
        String[] codes = {"UTF-16", "Unicode", "UTF-8", "GBK"};
        for (int i = 0; i < files.length; i++) {
            assertEquals(codes[i], TextSurfaceView.resolveCode(files[i].getPath()));
            // TextSurfaceView and SubtitlePlayer must both decode every file to text that ends
            // with the characters followed by CRLF.
            assertTrue(files[i].getName(), TextSurfaceView.readText(files[i].getPath()).endsWith(text + "\r\n"));
            assertTrue(files[i].getName(), SubtitlePlayer.readText(files[i].getPath()).endsWith(text + "\r\n"));
        }
    }

    @Test
    public void movemodeKeepsTheTextStillOrMovesItLeftOrUp() throws Exception {
        String caption = "A caption long enough to take some seconds to pass the whole window";
        // Mode 0 keeps the text at 0,0. Mode 1 moves it left from an x no larger than W, and mode
        // 2 moves it up from a y no larger than H.
        for (int mode = 0; mode <= 2; mode++) {
            Run run = PlayExample.start("font", "mode" + mode, -1, "<arguments caption=\"" + caption
                    + "\" movemode=\"" + mode + "\" " + STYLE.replace("speed=\"3\"", "speed=\"5\"") + "/>",
                    PlayExample.W, PlayExample.H);
            TextSurfaceView view = ((TextPlayer) run.core.getPlayer()).textSurface;
            // Wall-clock time, not looper time, because the text moves on its own draw thread.
            long t1 = System.currentTimeMillis();
            float x1 = view.getMove_x(), y1 = view.getMove_y();
            PlayExample.loop(run, 300, null);
            // Gives the draw thread up to 100 more loops of 100 ms to make its first move. Mode 0
            // skips this, since its text never moves.
            for (int i = 0; i < 100 && mode > 0 && view.getMove_x() == x1 && view.getMove_y() == y1; i++) {
                PlayExample.loop(run, 100, null); // the draw thread has yet to move it
            }
            float x2 = view.getMove_x(), y2 = view.getMove_y();
            // speed 5: one draw thread moves 1 px a frame, each frame at least 8 ms apart
            float most = (System.currentTimeMillis() - t1) / 8f + 2;
            run.core.stop();
            if (mode == 0) {
                assertTrue(x1 == 0 && x2 == 0 && y1 == 0 && y2 == 0);
            } else if (mode == 1) {
                assertTrue(x2 < x1 && x1 <= PlayExample.W && x1 - x2 <= most);
                assertTrue(y1 == 0 && y2 == 0);
            } else {
                assertTrue(y2 < y1 && y1 <= PlayExample.H && y1 - y2 <= most);
                assertTrue(x1 == 0 && x2 == 0);
            }
        }
    }

    @Test
    public void aMissingOrNonNumericStyleKeepsItsDefault() throws Exception {
        // Drops italic entirely and makes speed non-numeric. The play must still prepare and draw
        // red text using the default values.
        Run run = PlayExample.play("font", "partial", 500, "<arguments caption=\"Some caption\" movemode=\"0\" "
                + STYLE.replace("italic=\"0\" ", "").replace("speed=\"3\"", "speed=\"fast\"") + "/>");
        assertTrue(run.events.contains("prepared"));
        assertTrue(count(BitmapUtil.getBmp(run.png.getPath()), Color.RED) > 100);
    }

    @Test
    public void textureViewReleasesItsSurfaceAndTexture() {
        // Calls the TextureView listener methods directly, as if a 200 by 50 texture arrived and
        // then went away.
        MyTextureView view = new MyTextureView(RuntimeEnvironment.getApplication());
        SurfaceTexture texture = new SurfaceTexture(0);
        view.onSurfaceTextureAvailable(texture, 200, 50);
        Surface surface = view.getmSurface();
        // Returning true leaves the SurfaceTexture for the TextureView to release. The Surface
        // built on it must already be invalid after the call.
        assertTrue(view.onSurfaceTextureDestroyed(texture));
        assertFalse(surface.isValid());
    }
}
