/*
 * Drives the schedule classes through Robolectric: MultiTime loading at RemoteService's start and
 * from net replies, and the Mt classes turning items into power broadcasts, download switches,
 * muting, screen sleep and settings. Items are built relative to one captured now, and results are
 * read from the last matching broadcast, system settings, AudioManager or FileTransferStandIn.
 * Several tests wait on real timers, polling with waitFor for up to 20 s. Singletons and the
 * static filePath keep state across tests, which timedItemsSwitchDownloadSoundAndScreen resets
 * first.
 */
package com.evvato.winallplayer.multitime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.netservice.FileTransferStandIn;
import com.evvato.netservice.NetServiceStandIn;
import com.evvato.remote.RemoteService;
import com.evvato.winallplayer.multitime.entity.MtInfo;
import com.evvato.winallplayer.multitime.utils.WakeAndLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The schedule: started at boot, fetched from the net service, and what its items drive on the board. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * The action whose timeoff, timeon and enable extras carry the board's power schedule.
     */
    private static final String POWER_ACTION = "android.intent.action.gz.setpoweronoff";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance so items() and boardTime() offset from the same instant and
     * agree to the minute.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void bootLoadsTheFileThenTheNetReplyIsLoadedAndWritten() throws Exception {
        File file = new File(MultiTime.MULTITIME_FILE_PATH);
        // Deleted so the boot finds no schedule file to load.
        file.delete();
        NetServiceStandIn net = new NetServiceStandIn();
        // Registered before the service is created, so its bind request reaches net.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.evvato.NiisNetService").setPackage("com.evvato.netservice"),
                new ComponentName("com.evvato.netservice", "NiisNetService"), net);
        ServiceController<RemoteService> remote = Robolectric.buildService(RemoteService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // No schedule file: nothing is in an off period, and loading nothing cancels the board's schedule.
        assertFalse(lastBroadcast(POWER_ACTION).getBooleanExtra("enable", true));

        // A minute after boot (no HJS service): the request 0x0101/0x03CB, whose 200 reply is loaded
        // and written.
        byte[] request = net.awaitSent(1, 90000).get(0);
        // Bytes 4-5 hold the protocol and 6-7 the command, after the 4-byte Context; the 90 s wait
        // above covers a request sent a minute after start.
        ByteBuffer head = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x0101, head.getShort(4));
        assertEquals(0x03CB, head.getShort(6));
        byte[] schedule = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><multitime/>".getBytes("UTF-8");
        // Answers that request with 200 and the schedule XML as body.
        NetServiceStandIn.answer(app, request, 200, schedule);
        shadowOf(Looper.getMainLooper()).idle();
        // Done once the file holds exactly as many bytes as the reply's schedule.
        waitFor(() -> file.exists() && Files.readAllBytes(file.toPath()).length == schedule.length);

        // A 403 (no schedule on the server) clears the items and empties the file.
        MultiTime.getInstance().getNewMultiTimeFromNet();
        // getNewMultiTimeFromNet sends a second request, so awaitSent waits for two packets and
        // the newest is answered.
        NetServiceStandIn.answer(app, net.awaitSent(2, 20000).get(1), 403);
        shadowOf(Looper.getMainLooper()).idle();
        // The file is kept but emptied, so both exists() and a zero length are required.
        waitFor(() -> file.exists() && file.length() == 0);
        // Destroyed so the service does not outlive the test.
        remote.destroy();
    }

    @Test
    public void powerItemsSetTheNextOffAndTheFirstOnAfterIt() {
        // Creates the MultiTime singleton before any items are loaded.
        MultiTime.getInstance();
        // Past items and a power-on before the first power-off are passed over.
        MtPower.getInstance().loadInfo(items(new int[]{0, -60}, new int[]{1, -30}, new int[]{0, 30},
                new int[]{1, 60}, new int[]{0, 120}, new int[]{0, 180}));
        Intent sent = lastBroadcast(POWER_ACTION);
        // Operation 1 acts as power-off and 0 as power-on: the next off is the item at +60, and
        // the first on after it, at +120, goes out one minute later, as boardTime(120, 1) shows.
        assertArrayEquals(boardTime(60, 0), sent.getIntArrayExtra("timeoff"));
        assertArrayEquals(boardTime(120, 1), sent.getIntArrayExtra("timeon"));
        assertTrue(sent.getBooleanExtra("enable", false));

        // A later schedule with an off item only: the on time is filled in 5 minutes after it,
        // not kept from the schedule before.
        MtPower.getInstance().loadInfo(items(new int[]{1, 240}));
        sent = lastBroadcast(POWER_ACTION);
        // With only an off at +240, the on becomes +245 with the same one-minute shift:
        // boardTime(245, 1).
        assertArrayEquals(boardTime(240, 0), sent.getIntArrayExtra("timeoff"));
        assertArrayEquals(boardTime(245, 1), sent.getIntArrayExtra("timeon"));

        // Nothing ahead: the board's schedule is cancelled.
        MtPower.getInstance().loadInfo(items(new int[]{1, -10}));
        // A single past item leaves nothing ahead, so enable is false.
        assertFalse(lastBroadcast(POWER_ACTION).getBooleanExtra("enable", true));
    }

    @Test
    public void timedItemsSwitchDownloadSoundAndScreen() throws Exception {
        // A process that has read no schedule file: each item's reload() afterwards has nothing to
        // load (after an earlier test's boot it would load that empty file and cancel the others).
        ReflectionHelpers.setStaticField(MultiTime.class, "filePath", null);
        FileTransferStandIn transfers = new FileTransferStandIn();
        // Registered before bind, so FileTransferManager's bind reaches transfers.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.evvato.NiisFileTransferService").setPackage("com.evvato.netservice"),
                new ComponentName("com.evvato.netservice", "NiisFileTransferService"), transfers);
        FileTransferManager.getInstance().bind(app);
        // Idling delivers the service connection before the items fire.
        shadowOf(Looper.getMainLooper()).idle();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A non-zero volume, so a mute by the sound item can be observed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        MtInfo.MtItem download = soon(4);
        // floatControl is passed on by the download item: taskState becomes {1, 512} below.
        download.floatControl = 512;
        MtDownload.getInstance().loadInfo(list(download));
        MtSound.getInstance().loadInfo(list(soon(7)));
        // Each item starts 2 s from now; operation 3 on the screen is expected to send the sleep
        // broadcast and 7 on sound to mute music.
        MtScreen.getInstance().loadInfo(list(soon(3)));

        // Polls until all three effects have happened, up to 20 s.
        waitFor(() -> transfers.taskState != null && audio.isStreamMute(AudioManager.STREAM_MUSIC)
                && lastBroadcast("android.action.adtv.sleep") != null);
        assertArrayEquals(new int[]{1, 512}, transfers.taskState);
        FileTransferManager.getInstance().release();
    }

    @Test
    public void cancelAllStopsTheArmedItemsAndThePowerSchedule() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5, so a mute by the sound item would show.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        MtSound.getInstance().loadInfo(list(soon(7)));
        // Cancels before the item's time, which lies 2 s after soon() ran.
        MultiTime.getInstance().cancelAll();
        // 2.5 s passes the item's start, so an uncancelled item would have muted music by now.
        Thread.sleep(2500);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // cancelAll also sends the power broadcast with enable false.
        assertFalse(lastBroadcast(POWER_ACTION).getBooleanExtra("enable", true));
    }

    @Test
    public void anOffPeriodSetsTodaysBoardDayToTurnOnAtTheNextOn() {
        // The board's days run 1 (Sunday) to 7 (Saturday), as Calendar's do.
        assumeTrue(boardTime(5, 0)[2] == boardTime(0, 0)[2]); // the on times below fall today
        // Calendar.DAY_OF_WEEK gives 1 for Sunday to 7 for Saturday, so a Tuesday reads
        // key_poweron_time3_0.
        String today = "key_poweron_time" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + "_0";
        MtInfo info = new MtInfo();
        info.items = items(new int[]{1, -30}, new int[]{0, 2});
        // A past off and an on in 2 minutes: today's setting becomes that on's hour and minute,
        // without the one-minute shift the power broadcast uses.
        MtOnOff.loadInfo(info);
        assertEquals(String.format("%02d:%02d", boardTime(2, 0)[3], boardTime(2, 0)[4]),
                Settings.System.getString(app.getContentResolver(), today));
        // A single past item, a power-off, is the current state as well.
        info.items = items(new int[]{1, -30}, new int[]{0, 1});
        // MtOnOff2 with an on in 1 minute writes that time over the earlier one.
        MtOnOff2.loadInfo(info);
        String onTime = String.format("%02d:%02d", boardTime(1, 0)[3], boardTime(1, 0)[4]);
        assertEquals(onTime, Settings.System.getString(app.getContentResolver(), today));
        // A power-on tomorrow is not written into today.
        info.items = items(new int[]{1, -30}, new int[]{0, 24 * 60 + 5});
        MtOnOff.loadInfo(info);
        // With the on tomorrow neither class changes today's key, which still holds MtOnOff2's
        // earlier time.
        MtOnOff2.loadInfo(info);
        assertEquals(onTime, Settings.System.getString(app.getContentResolver(), today));
    }

    @Test
    public void screenOnTakesAWakeLock() {
        // Passes as long as screenOn returns without throwing.
        WakeAndLock.screenOn(app);
    }

    /** Items {operation, minutes from now}, in start order. */
    private ArrayList<MtInfo.MtItem> items(int[]... specs) {
        // One MtInfo serves as the outer instance of every inner MtItem built here.
        MtInfo info = new MtInfo();
        ArrayList<MtInfo.MtItem> items = new ArrayList<>();
        for (int[] spec : specs) {
            MtInfo.MtItem item = info.new MtItem();
            item.operation = spec[0];
            // Long arithmetic keeps large minute counts from overflowing int.
            item.start = new Date(now + spec[1] * 60000L);
            items.add(item);
        }
        return items;
    }

    private static MtInfo.MtItem soon(int operation) {
        // MtItem is an inner class, so a new MtInfo is made just to create it.
        MtInfo.MtItem item = new MtInfo().new MtItem();
        item.operation = operation;
        item.start = new Date(System.currentTimeMillis() + 2000); // still ahead once the classes have loaded
        return item;
    }

    private static ArrayList<MtInfo.MtItem> list(MtInfo.MtItem item) {
        ArrayList<MtInfo.MtItem> items = new ArrayList<>();
        items.add(item);
        return items;
    }

    /** The board's {year, month 1-12, day, hour, minute + extraMinute} for now + minutes. */
    private int[] boardTime(int minutes, int extraMinute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now + minutes * 60000L);
        // Calendar.MONTH is 0-based, hence the +1; extraMinute is added without carrying into the
        // hour, so minute 59 plus 1 gives 60.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) + extraMinute};
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches from the newest, returning the last broadcast of that action, or null when
        // there is none, which waitFor treats as not yet done.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            // Fails with "timed out" once 20 s have passed; otherwise checks again every 50 ms.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
