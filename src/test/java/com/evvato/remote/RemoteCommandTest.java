package com.evvato.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.netservice.NetServiceStandIn;
import com.evvato.winallplayer.multitime.poweronoff.Board;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Commands of the control end reaching the running RemoteService, and their reply packets. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {

    private static final Charset GBK = Charset.forName("GBK");
    private static final byte[] P0 = "p0".getBytes();
    private static final byte[] P1 = "p1".getBytes();
    private static final byte[] P2 = "p2".getBytes();

    @Rule
    public final RemoteFixture remote = new RemoteFixture();

    /** The reply to the command with Context 42: head, echoed params, and the payload body. */
    private String payload(int command) throws InterruptedException {
        byte[] packet = remote.reply();
        int[] head = RemoteFixture.head(packet);
        assertEquals(42, head[0]);
        assertEquals(0x116, head[1]);
        assertEquals(command, head[2]);
        List<byte[]> bodies = RemoteFixture.bodies(packet);
        assertEquals(4, head[3]);
        assertArrayEquals(P2, bodies.get(0));
        assertArrayEquals(new byte[2], bodies.get(1));
        assertArrayEquals(P0, bodies.get(2));
        return new String(bodies.get(3), GBK);
    }

    @Test
    public void deviceInfoAnswersWithStatusXml() throws Exception {
        PreferenceStore.setValue(remote.app, "own_city", "杭州");
        shadowOf((ConnectivityManager) remote.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        remote.command(42, 0x0009, P0, P1, P2);

        String xml = payload(0x0009);
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"GBK\""));
        assertTrue(xml, xml.endsWith("\u0000"));
        assertTrue(xml, xml.contains("<version value=\"1.0.0.1\"/>"));
        assertTrue(xml, xml.contains("<networktype value=\"none\"/>"));
        assertTrue(xml, xml.contains("<item key=\"CPU使用率\" value=\"5%\"/>"));
        assertTrue(xml, xml.contains("<item key=\"所属城市\" value=\"杭州\"/>"));
    }

    @Test
    public void cellSignalOnACdmaNetworkReadsTheCdmaCell() {
        android.telephony.TelephonyManager phone = remote.app.getSystemService(android.telephony.TelephonyManager.class);
        shadowOf(phone).setNetworkType(android.telephony.TelephonyManager.NETWORK_TYPE_CDMA);
        shadowOf(phone).setAllCellInfo(Collections.singletonList(new android.telephony.CellInfoCdma()));
        assertTrue(device.info.DeviceUtils.getCellSignal(remote.app).startsWith("2G "));
    }

    @Test
    public void screenshotAnswersWithTheBoardsPicture() throws Exception {
        // A board without a capture of its own: the system capture is absent, so screencap runs.
        ShadowBuild.setDevice("rk30sdk");
        remote.app.onCreate();
        new File(Board.SCREENSHOT_PATH).getParentFile().mkdirs();
        remote.command(42, 0x000D, P0, P1, P2);

        String xml = payload(0x000D);
        assertTrue(xml, xml.contains("<screenshot format=\"jpg\""));
        assertTrue(remote.shellRan("screencap -p " + Board.SCREENSHOT_PATH));
    }

    @Test
    public void fileListAnswersWithTheTransferList() throws Exception {
        remote.files.transfers.add(new FileTransferMessage("playlist/a.mp4", "/sdcard/a.mp4", 100001, 10, 40, false, true));
        remote.command(42, 0x0011, P0, P1, P2);

        String xml = payload(0x0011);
        assertTrue(xml, xml.contains("<system free="));
        assertTrue(xml, xml.contains("name=\"playlist/a.mp4\""));
        assertTrue(xml, xml.contains("complete=\"10\""));
    }

    @Test
    public void logUploadPostsTheZippedTextLogs() throws Exception {
        PreferenceStore.setValue(remote.app, "niis_ID", "dev1");
        Files.write(new File(StoragePaths.getGasketSubdir(), "run.txt").toPath(), "started".getBytes());
        Files.write(new File(StoragePaths.getGasketSubdir(), "other.log").toPath(), "x".getBytes());
        try (RemoteFixture.Server server = new RemoteFixture.Server(200, Collections.emptyMap())) {
            PreferenceStore.setValue(remote.app, "log_server2", server.url());
            remote.command(42, 0x00CA, P0, P1, P2);

            assertEquals("2", payload(0x00CA));
            assertEquals("[POST /logfile/upload]", server.requests.toString());
            String posted = new String(server.bodies.get(0), GBK);
            assertTrue(posted.contains("filename=\"dev1.zip\""));
            assertTrue(posted.contains("run.txt"));
            assertTrue(!posted.contains("other.log"));
        }
    }

    @Test
    public void datedLogUploadAnswers3WhenTheServerFails() throws Exception {
        File dated = new File(StoragePaths.getGasketSubdir(),
                RemoteManager.dateFormat.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000)));
        dated.mkdirs();
        Files.write(new File(dated, "yesterday.txt").toPath(), "log".getBytes());
        try (RemoteFixture.Server server = new RemoteFixture.Server(500, Collections.emptyMap())) {
            PreferenceStore.setValue(remote.app, "log_server2", server.url());
            remote.command(42, 0x00C9, P0, P1, P2);

            assertEquals("3", payload(0x00C9));
            assertTrue(new String(server.bodies.get(0), GBK).contains("yesterday.txt"));
        }
    }

    @Test
    public void otherCommandsProtocolsAndReplyContextsAreNotAnswered() throws Exception {
        // A command code no handler answers, a schedule packet with a command's Context, and a
        // device info packet whose Context is one of the app's own requests.
        remote.command(42, 0x0012, P0, P1, P2);
        NetServiceStandIn.sendPacket(remote.app, 42, 0x0101, 0x03CB, 200, P0);
        remote.command(-5, 0x0009, P0, P1, P2);
        remote.idle();

        assertEquals(0, remote.remotePackets(1000).size());
    }
}
