/*
 * Exercises RemoteManager's static calls, MonitorUpgrader, AuthorizationReceiver and
 * LicenseChecker while RemoteFixture keeps RemoteService running and records shell commands, file
 * registrations and replies. Downloads go to a local RemoteFixture.Server that serves a map of
 * paths to bytes. Package upgrades register with the fixture's file service and are completed by a
 * progress broadcast, after which the install command must have run. Settings and address changes
 * are read back from PreferenceStore, and restarts are counted as broadcasts. Packets sent to the
 * peer are taken apart with RemoteFixture.head and bodies.
 */
package com.evvato.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.evvato.filetransfer.consts.FileTransferManagerTest;
import com.evvato.initnetstate.authorization.AuthorizationReceiver;
import com.evvato.netservice.FileTransferStandIn;
import com.evvato.netservice.NetServiceStandIn;
import com.example.monitor.InitMainActivity;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** RemoteManager's public calls and the jobs around it, with RemoteService running. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCallsTest {

    @Rule
    public final RemoteFixture remote = new RemoteFixture();

    /**
     * Counts every restart broadcast sent so far in the test, so the assertions compare running
     * totals.
     */
    private long restarts() {
        return shadowOf(remote.app).getBroadcastIntents().stream()
                .filter(i -> "com.customs.broadcast.restart".equals(i.getAction())).count();
    }

    @Test
    public void firmwareIsFetchedAfterItsMd5() throws Exception {
        // The server answers each path from this map: the .md5 entry holds four bytes and the file
        // holds eight.
        Map<String, byte[]> files = new HashMap<>();
        files.put("/fw.bin.md5", "0123".getBytes());
        files.put("/fw.bin", "firmware".getBytes());
        File saved = new File(StoragePaths.getUpgradeDir(), "fw.bin");
        try (RemoteFixture.Server server = new RemoteFixture.Server(200, files)) {
            RemoteManager.downloadFirmware(server.url() + "fw.bin", saved.getPath());

            // Polls up to 200 times at 100 ms until the saved file holds all eight bytes of
            // "firmware".
            for (int i = 0; i < 200 && !(saved.exists() && saved.length() == 8); i++) {
                Thread.sleep(100);
            }
            // The checksum file is requested before the file itself, and each is requested once.
            assertEquals("[GET /fw.bin.md5, GET /fw.bin]", server.requests.toString());
            // The checksum is stored beside the file under the same name plus .md5.
            assertEquals("0123", new String(Files.readAllBytes(new File(saved.getPath() + ".md5").toPath())));
            assertEquals("firmware", new String(Files.readAllBytes(saved.toPath())));
        }
    }

    @Test
    public void downloadedMonitorPackageIsInstalled() throws Exception {
        String saved = StoragePaths.getUpgradeDir() + "/Monitor.apk";
        // updateMonitor registers the package's server path and its local upgrade path, joined by
        // "&&".
        RemoteManager.updateMonitor(remote.app, null);
        assertEquals("[upgrade/Monitor.apk&&" + saved + "]", remote.files.registered.toString());

        // The file must exist before the progress broadcast, and the transfer's receiver thread
        // must be ready to take it.
        Files.write(new File(saved).toPath(), "apk".getBytes());
        FileTransferManagerTest.receiversReady();
        // Progress 100005 with all 3 of 3 bytes leads to "pm install -r" on the saved path.
        FileTransferStandIn.sendProgress(remote.app, "upgrade/Monitor.apk", saved, 100005, 3, 3);
        remote.idle();
        assertTrue(remote.shellRan("pm install -r " + saved));
    }

    @Test
    public void upgradedMonitorPackageIsInstalled() throws Exception {
        MonitorUpgrader.startUpgrade(remote.app);
        assertEquals("[upgrade/Monitor.apk&&" + MonitorUpgrader.apkPath + "]", remote.files.registered.toString());
        // The upgrade directory is created here because the file is written to it next.
        new File(MonitorUpgrader.apkPath).getParentFile().mkdirs();
        FileTransferManagerTest.receiversReady();
        Files.write(new File(MonitorUpgrader.apkPath).toPath(), "apk".getBytes());
        // Here state 100003 is the one that completes the transfer and triggers the install.
        FileTransferStandIn.sendProgress(remote.app, "upgrade/Monitor.apk", MonitorUpgrader.apkPath, 100003, 3, 3);
        remote.idle();
        assertTrue(remote.shellRan("pm install -r " + MonitorUpgrader.apkPath));
    }

    @Test
    public void settingsGoThroughTheBoardAndTheStoreAndANewAddressRestarts() throws Exception {
        // setBrightness(10, 30) reads back as 30, and setVolume(7, 2) gives 7 as the first value
        // of the range.
        RemoteManager.setBrightness(remote.app, 10, 30);
        RemoteManager.setVolume(remote.app, 7, 2);
        assertEquals(30, RemoteManager.getBrightness(remote.app));
        assertEquals(7, RemoteManager.getVolumeRange(remote.app)[0]);
        assertEquals("1", RemoteManager.getOrientation(remote.app));
        assertEquals("1.0.0.1", RemoteManager.getAppVersion(remote.app));

        // The same peer address: nothing to do; a new one is stored, the old one kept, and the app restarts.
        PreferenceStore.setValue(remote.app, "niis_ip", "127.0.0.1");
        PreferenceStore.setValue(remote.app, "niis_port", "8001");
        // The stored address is passed again, so no restart broadcast is sent.
        RemoteManager.setPeerServerAddress(remote.app, "127.0.0.1", "8001");
        assertEquals(0, restarts());
        RemoteManager.setPeerServerAddress(remote.app, "127.0.0.2", "8002");
        assertEquals("127.0.0.2", PreferenceStore.getValue(remote.app, "niis_ip"));
        assertEquals("8002", PreferenceStore.getValue(remote.app, "niis_port"));
        // The previous address moves to peerServerIp and peerServerPort while niis_ip and
        // niis_port take the new one.
        assertEquals("127.0.0.1", PreferenceStore.getValue(remote.app, "peerServerIp"));
        assertEquals("8001", PreferenceStore.getValue(remote.app, "peerServerPort"));
        assertEquals(1, restarts());

        // The second display's parameters, with a second display: stored, and the app restarts.
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        // Only the fourth entry of the list carries data: GBK-encoded markup whose attributes give
        // the second display's type and angle.
        byte[] epi = "<epi debutyscreentype=\"1\" debutyscreenangle=\"90\"/>".getBytes("GBK");
        RemoteManager.setDoubleDisplayParam(remote.app, Arrays.asList(null, null, null, epi), 42);
        // debutyscreentype 1 is stored as the orientation and debutyscreenangle 90 as the
        // rotation, and the restart count reaches 2.
        assertEquals("1", PreferenceStore.getValue(remote.app, "second_display_orientation"));
        assertEquals("90", PreferenceStore.getValue(remote.app, "second_display_rotation"));
        assertEquals(2, restarts());

        RemoteManager.startMainActivity(remote.app);
        assertEquals(InitMainActivity.class.getName(), shadowOf(remote.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rebootRunsTheShellAndBroadcasts() throws Exception {
        // Only the stand-ins of stubs/bin may answer.
        assertTrue(System.getenv("PATH").startsWith(System.getProperty("stubs.bin")));
        // reboot takes no context, yet the reboot_system broadcast is still recorded on the
        // application.
        RemoteManager.reboot();

        // The shell command recorded is "su reboot".
        assertTrue(remote.shellRan("su reboot"));
        assertTrue(shadowOf(remote.app).getBroadcastIntents().stream().anyMatch(i -> "reboot_system".equals(i.getAction())));
    }

    @Test
    public void faceOrWifiInfoIsSentAsTheAppsOwnRequest() throws Exception {
        List<byte[]> params = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            params.add(("p" + i).getBytes());
        }
        // Five parameters and the code 0x0137 are sent as the app's own request.
        RemoteManager.sendFaceOrWifiInfo(remote.app, params, 0, (short) 0x0137);

        remote.idle();
        byte[] packet = remote.reply();
        int[] head = RemoteFixture.head(packet);
        // The reply's first header field is negative and its third carries the code 0x0137.
        assertTrue(head[0] < 0);
        assertEquals(0x0137, head[2]);
        List<byte[]> bodies = RemoteFixture.bodies(packet);
        assertEquals(5, bodies.size());
        // The first body read back is p2 and the fifth is p4, so the packet does not keep the
        // parameters in the order given.
        assertArrayEquals("p2".getBytes(), bodies.get(0));
        assertArrayEquals("p4".getBytes(), bodies.get(4));
    }

    @Test
    public void authorizationResultIsReadAndTheLicenceStaysUnverified() {
        final int[] result = {0};
        new AuthorizationReceiver() {
            @Override
            public void onAuthorizationResult(int packetresult) {
                result[0] = packetresult;
            }
        }.register(remote.app);
        // The receiver is registered before the packet is sent, and idling the main looper
        // delivers it so the result is set.
        NetServiceStandIn.sendPacket(remote.app, 42, 273, 1, 0, new byte[]{9, 9, 9, 9, 2, 1, 0, 0});
        remote.idle();

        assertEquals(0x0102, result[0]);
        // verify stays false even after an authorization result has arrived.
        assertFalse(new LicenseChecker().verify());
    }
}
