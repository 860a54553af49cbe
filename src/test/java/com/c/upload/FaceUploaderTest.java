/*
 * Runs FaceUploader against one local HttpServer that answers for every configured server:
 * requests to /material/upload are collected as uploads and answered with a fixed total, and every
 * other request is collected as a page and answered with pageAnswer. startServers points all
 * server preferences at that port before FaceUploader.init runs. Uploads and pages happen on other
 * threads, so tests poll with waitFor and then sleep briefly so that any extra request can arrive
 * before counts are asserted. The face database persists across tests, so the last test empties
 * it.
 */
package com.c.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.c.d.FacePictureBean;
import com.c.d.FacePictureBeanDao;
import com.c.d.MaterialRecord;
import com.c.facedb.FaceDbManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltevan.preference.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Face pictures go to the material server, their records to the face server (loopback stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class FaceUploaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists, because the server's handler thread appends while the test thread
     * reads.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private final List<String> pages = new CopyOnWriteArrayList<>();
    /**
     * volatile so a value a test sets is seen by the handler thread; in the paging test, a count
     * of 1 left all six records in place and a count of 0 let them be deleted.
     */
    private volatile String pageAnswer = "{\"count\":0}";
    private HttpServer server;
    private String base;

    @Before
    public void startServers() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for base and for the ai_port
        // preference.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            boolean upload = exchange.getRequestURI().getPath().equals("/material/upload");
            (upload ? uploads : pages).add(body);
            // Uploads always get the fixed total answer; pages get whatever pageAnswer holds when
            // the request arrives.
            byte[] answer = (upload ? "{\"total\":200}" : pageAnswer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // All server preferences name this one server, so one handler sees every request; they are
        // stored before init is called.
        PreferenceStore.setValue(app, "ai_server", "127.0.0.1");
        PreferenceStore.setValue(app, "ai_port", "" + server.getAddress().getPort());
        PreferenceStore.setValue(app, "material_server", base);
        PreferenceStore.setValue(app, "picture_server", base);
        PreferenceStore.setValue(app, "niis_ID", "D-0042");
        FaceUploader.init(app);
    }

    @After
    public void stopServers() {
        server.stop(0);
    }

    @Test
    public void pictureIsUploadedRecordedAndReported() throws Exception {
        // Two material names are stored; later only the news.mp4 one appears in the record's
        // items.
        PreferenceStore.setValue(app, "mltNames", "/sdcard/exampleco/resource/news.mp4,/sdcard/exampleco/resource/hall.clock");
        File picture = new File(app.getCacheDir(), "face1.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});

        FaceUploader.uploadImage(picture);
        // The picture file disappears once its upload has finished, so its absence is the signal
        // to go on.
        waitFor(() -> !picture.exists());

        String upload = uploads.get(0);
        assertTrue(upload.contains("filename=\"face1.jpg\""));
        // The multipart body carries the folder path face/recognition/, 17 characters long, and a
        // size field of 7, the number of bytes written to the file above.
        assertTrue(upload.contains("name=\"path\"\r\nContent-Length: 17\r\n\r\nface/recognition/"));
        assertTrue(upload.contains("name=\"size\"\r\nContent-Length: 1\r\n\r\n7\r\n"));

        FaceUploader.uploadFaceData();
        // The record is deleted once its page has been accepted; the sleep then gives any second
        // page time to arrive before exactly one page is asserted.
        waitFor(() -> dao().count() == 0);
        Thread.sleep(300);
        assertEquals(1, pages.size());
        JsonObject page = JsonParser.parseString(pages.get(0)).getAsJsonObject();
        assertEquals("D-0042", page.getAsJsonObject("peer").get("id").getAsString());
        JsonObject shot = page.getAsJsonArray("list").get(0).getAsJsonObject();
        // The label is base followed by /face/recognition/face1.jpg, the address the picture was
        // uploaded to.
        assertEquals(base + "/face/recognition/face1.jpg", shot.get("label").getAsString());
        JsonArray items = shot.getAsJsonArray("items");
        assertEquals(1, items.size());
        // Only the news.mp4 entry becomes an item; hall.clock does not.
        assertEquals("/sdcard/exampleco/resource/news.mp4", items.get(0).getAsJsonObject().get("path").getAsString());
    }

    @Test
    public void recordsGoInPagesOfFiveUntilNoneAreLeft() throws Exception {
        // Six records, so the pages hold five records and then one.
        for (int i = 0; i < 6; i++) {
            dao().insert(new FacePictureBean(null, i, base + "/face/recognition/" + i + ".jpg"));
        }
        pageAnswer = "{\"count\":1}";
        FaceUploader.uploadFaceData();
        waitFor(() -> pages.size() == 1);
        Thread.sleep(300);
        // With count 1 in the answer, one page is sent but no record is deleted and no further
        // page follows.
        assertEquals(6, dao().count());

        pageAnswer = "{\"count\":0}";
        FaceUploader.uploadFaceData();
        waitFor(() -> dao().count() == 0);
        Thread.sleep(300);
        // Three pages in all: the earlier one, then a page of five and a page of one once the
        // answer's count is 0.
        assertEquals(3, pages.size());
        assertEquals(5, JsonParser.parseString(pages.get(1)).getAsJsonObject().getAsJsonArray("list").size());
        assertEquals(1, JsonParser.parseString(pages.get(2)).getAsJsonObject().getAsJsonArray("list").size());
    }

    @Test
    public void materialNamesUnsetOrWithoutAFolderStillFinishTheUpload() throws Exception {
        // Both an unset name list and a name with no folder must still end with the picture
        // deleted.
        for (String names : new String[]{null, "lobby.jpg"}) {
            PreferenceStore.setValue(app, "mltNames", names);
            File picture = new File(app.getCacheDir(), "face2.jpg");
            Files.write(picture.toPath(), new byte[]{1, 2, 3});
            FaceUploader.uploadImage(picture);
            waitFor(() -> !picture.exists());
        }
        List<MaterialRecord> materials = FaceDbManager.getInstance().getDaoSession().getMtlModelDao().loadAll();
        // The newest material record carries the bare name lobby.jpg.
        assertEquals("lobby.jpg", materials.get(materials.size() - 1).getName());
        dao().deleteAll(); // the face database outlives the test
        FaceDbManager.getInstance().getDaoSession().getMtlModelDao().deleteAll();
    }

    private static FacePictureBeanDao dao() {
        return FaceDbManager.getInstance().getDaoSession().getFacePictureBeanDao();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns no bytes; ISO-8859-1 maps each byte to one char, so binary
        // multipart content keeps its length and can be searched as text.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("ISO-8859-1");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for at most 400 tries, about 20 s, and the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
