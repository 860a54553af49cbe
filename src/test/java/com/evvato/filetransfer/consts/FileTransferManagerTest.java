/*
 * Drives the FileTransferManager singleton against a FileTransferStandIn that Robolectric returns
 * when the manager binds the transfer service intent; standIn records what the manager registers,
 * unregisters and sets. Progress and state arrive as broadcasts from FileTransferStandIn, each
 * handled on the transfer's own looper thread, so tests idle the main looper, wait for those
 * threads with receiversReady, and poll or sleep before asserting. bind must succeed before every
 * test and release runs after it, because the singleton outlives each test.
 */
package com.evvato.filetransfer.consts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.netservice.FileTransferStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** FileTransferManager bound to the net service's file-transfer service (the stand-in in stubs/). */
@RunWith(RobolectricTestRunner.class)
public class FileTransferManagerTest {

    private static final String FILE = "upgrade/Monitor.apk";
    private static final String TASK = "/sdcard/Exampleco/upgrade/Monitor.apk";

    private final Application app = RuntimeEnvironment.getApplication();
    private final FileTransferStandIn standIn = new FileTransferStandIn();
    private final ComponentName component = new ComponentName("com.evvato.netservice", "FileTransferService");
    private final List<String> updates = new CopyOnWriteArrayList<>();
    /**
     * Flattens each callback into "state file path done/total isDownload" so whole updates compare
     * as single strings; isMD5 is left out.
     */
    private final TransferCallback callback = (state, fileName, localFilePath, completeLength, fileLength,
            isMD5, isDownload) -> updates.add(state + " " + fileName + " " + localFilePath + " " + completeLength
            + "/" + fileLength + " " + isDownload);
    private FileTransferManager manager;

    @Before
    public void bind() {
        // Robolectric hands standIn, under the given component, to any bind with this action and
        // package; idling the main looper delivers the connection before a test starts.
        Intent intent = new Intent("com.evvato.NiisFileTransferService").setPackage("com.evvato.netservice");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, standIn);
        manager = FileTransferManager.getInstance();
        assertTrue(manager.bind(app));
        idle();
    }

    @After
    public void release() {
        manager.release();
    }

    @Test
    public void transferUpdatesReachTheCallbackUntilItEnds() throws Exception {
        assertTrue(manager.register(FILE, TASK, callback));
        // Registration passes the file name and the local path joined by "&&".
        assertEquals(Collections.singletonList(FILE + "&&" + TASK), standIn.registered);
        // Broadcasts sent before a receiver's thread has its handler would not be taken, so the
        // test waits for it first.
        receiversReady();

        // State 100001 with 512 of 2048 bytes becomes one callback, with isDownload true.
        FileTransferStandIn.sendProgress(app, FILE, TASK, 100001, 512, 2048);
        idle();
        waitFor(() -> updates.size() == 1);
        assertEquals("100001 " + FILE + " " + TASK + " 512/2048 true", updates.get(0));
        // The batch queue hands the waiting transfer to the service again two ticks later.
        waitFor(() -> standIn.registered.size() == 2);

        // The update with state 100003 and the full 2048 bytes is the second callback; after it,
        // the later 100001 broadcast leaves the count at two.
        FileTransferStandIn.sendProgress(app, FILE, TASK, 100003, 2048, 2048);
        idle();
        waitFor(() -> updates.size() == 2);
        Thread.sleep(200);
        FileTransferStandIn.sendProgress(app, FILE, TASK, 100001, 0, 2048);
        idle();
        Thread.sleep(200);
        assertEquals(2, updates.size());
    }

    @Test
    public void cancelListAndNetworkMode() throws Exception {
        manager.register(FILE, TASK, callback);
        manager.register("a.mp4", "/sdcard/a.mp4", callback);
        // The service reports one transfer, and getTransferList returns only that one, not the two
        // registered by the manager.
        standIn.transfers.add(new FileTransferMessage(FILE, TASK, 100001, 1, 2, false, true));

        List<FileTransferMessage> list = manager.getTransferList();
        assertEquals(1, list.size());
        assertEquals(TASK, list.get(0).getLocalFilePath());

        manager.setNetworkMode(true, 3);
        // setNetworkMode(true, 3) reaches the service as the pair {1, 3}.
        assertArrayEquals(new int[]{1, 3}, standIn.taskState);

        receiversReady();
        manager.cancel(FILE, TASK);
        // cancel unregisters just the named transfer, with the same "&&" key used to register it.
        assertEquals(Collections.singletonList(FILE + "&&" + TASK), standIn.unregistered);
        manager.cancelAll();
        // cancelAll adds only a.mp4, because FILE had already been cancelled.
        assertEquals(Arrays.asList(FILE + "&&" + TASK, "a.mp4&&/sdcard/a.mp4"), standIn.unregistered);

        FileTransferStandIn.sendProgress(app, "a.mp4", "/sdcard/a.mp4", 100001, 1, 2);
        idle();
        Thread.sleep(200);
        // After cancelAll, a progress broadcast for a.mp4 no longer reaches the callback.
        assertEquals(0, updates.size());
    }

    @Test
    public void transfersAreRegisteredAgainAfterTheServiceComesBack() {
        manager.register(FILE, TASK, callback);
        // The first bound connection is the manager's, used here to report the service as lost.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);

        connection.onServiceDisconnected(component);
        idle();
        // Counted after the disconnect, so only registrations caused by the state broadcast add to
        // it.
        int registered = standIn.registered.size();
        // A state broadcast with value 10 makes the manager register its known transfer again, one
        // entry more than before.
        FileTransferStandIn.sendState(app, 10, 0, 0);
        idle();

        assertEquals(registered + 1, standIn.registered.size());
        assertEquals(FILE + "&&" + TASK, standIn.registered.get(registered));
    }

    /** Each transfer's receiver takes broadcasts once its own looper thread has started. */
    public static void receiversReady() throws InterruptedException {
        // Reads the private receivers map by reflection and waits until each receiver's handler
        // field is set.
        Map<String, Object> receivers = ReflectionHelpers.getField(FileTransferManager.getInstance(), "receivers");
        for (Object receiver : receivers.values()) {
            waitFor(() -> ReflectionHelpers.getField(receiver, "handler") != null);
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as the service connection and broadcast
        // delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
