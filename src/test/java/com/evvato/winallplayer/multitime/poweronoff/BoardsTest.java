/*
 * Checks that BoardFactory maps device names to Board subclasses and that each board turns screen,
 * volume, screenshot and power calls into the broadcasts, log lines, shell commands or service
 * calls expected of it. startOn sets Build.DEVICE and reruns AppContext.onCreate so the app picks
 * its board afresh; the @After method restores the name and clears the static helper, proxy and
 * board so the next test starts over. In PowerCall.set the first time is logged as the on time and
 * the second as the off time, and both are checked against time(), which reads the same now.
 * Results come from ShadowLog, the broadcasts sent, and the STUBS_LOG file the shell commands
 * write.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import com.calrilor.secondshot.SecondShotClient;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.PowerCall;
import com.evvato.winallplayer.multitime.poweronoff.boradguorui.BoardGuoRui;
import com.howfor.receiver.ReceiverServiceStandIn;
import com.ixranix.aidl.ReceiverCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The boards: chosen by the device name, each driving its device through its stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardsTest {

    private static final String DEVICE = Build.DEVICE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by in() and time(), so expected times match those passed to PowerCall to the minute.
     */
    private final long now = System.currentTimeMillis();

    @After
    public void backToTheTestDevice() {
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", DEVICE);
        // Cleared so the next startOn creates the helper, the service proxy and the board anew.
        ReflectionHelpers.setStaticField(AppContext.class, "rk3288Helper", null);
        ReflectionHelpers.setStaticField(AppContext.class, "serviceProxy", null);
        ReflectionHelpers.setStaticField(AppContext.class, "board", null);
        // Unbinds the second-display client bound in rk3288SchedulesThroughItsHelper.
        SecondShotClient.getInstance().unbind();
    }

    @Test
    public void theBoardIsChosenByTheDeviceName() {
        assertTrue(BoardFactory.getBoard("Lrk3288") instanceof BoardLG3288);
        assertTrue(BoardFactory.getBoard("sugar-ref001") instanceof BoardGuoRui);
        // The name padded with spaces still maps to BoradSX3288.
        assertTrue(BoardFactory.getBoard(" 56iqDS ") instanceof BoradSX3288);
        assertTrue(BoardFactory.getBoard("HJS-RK3288A") instanceof BoradHJS3288);
        assertTrue(BoardFactory.getBoard("some-other-box") instanceof BoardDefault);
        // A null name gives no board rather than the default one.
        assertNull(BoardFactory.getBoard(null));
        // startOn goes through the app's start, so this checks the board AppContext keeps.
        assertTrue(startOn("rk3368_32") instanceof BoardTY3368);
    }

    @Test
    public void defaultBoardDrivesScreenSettingsScreenshotAndPowerThroughTheShell() throws Exception {
        Board board = startOn("robolectric");
        board.screenOff();
        assertEquals("android.action.adtv.sleep", lastBroadcast().getAction());
        board.screenOn();
        assertEquals("android.action.adtv.wakeup", lastBroadcast().getAction());
        // screenOn leaves a wake lock that the shadow power manager records.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());

        board.setBrightness(120);
        assertEquals(120, board.getBrightness());
        board.setVolumeInTenMax(app, 6);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // getVolumeInTenMax returns the level set and the stream's maximum.
        assertArrayEquals(new int[]{6, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)}, board.getVolumeInTenMax(app));
        board.setRotate(90);
        assertEquals(90, board.getRotate());

        // The storage folder the app makes at its start (InitMainActivity); the system capture is
        // absent, so screencap's file is read.
        new File(Board.SCREENSHOT_PATH).getParentFile().mkdirs();
        // Deleted so the picture must come from a fresh screencap, which the exists check
        // confirms.
        new File(Board.SCREENSHOT_PATH).delete();
        assertNotNull(board.getScreenShot(1920, 1080));
        assertTrue(new File(Board.SCREENSHOT_PATH).exists());

        // The log's length before the call marks where this call's lines begin.
        long logStart = stubLog().length();
        board.powerOff();
        assertEquals("android.intent.action.shutdown", lastBroadcast().getAction());
        // "su reboot -p" is the shell command run for powering off.
        assertTrue(stubLogSince(logStart).contains("su reboot -p"));
        logStart = stubLog().length();
        board.reboot();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // reboot goes through PowerManager, which the shadow counts, and also runs the shell
        // command checked below.
        assertEquals(1, shadowOf(power).getTimesRebooted());
        long end = System.currentTimeMillis() + 20000;
        // The shell line can arrive later, so the log is polled up to 20 s; the trailing newline
        // keeps "su reboot -p" from matching.
        while (!stubLogSince(logStart).contains("su reboot\n") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(stubLogSince(logStart).contains("su reboot\n"));
    }

    @Test
    public void sugarAdtvSchedulesThroughItsPowerSdk() {
        assertTrue(startOn("sugar-adtv") instanceof BoardYS3288);
        PowerCall.set(in(120), in(60));
        // The times appear as the on time first, then the off time, each as {year, month, day,
        // hour, minute}.
        assertTrue(logged("schedule on " + Arrays.toString(time(120)) + " off " + Arrays.toString(time(60))));
        AppContext.getBoard().powerOff();
        assertTrue(logged("shutdown"));
    }

    @Test
    public void rk3288SchedulesThroughItsHelper() {
        Board board = startOn("rk3288");
        assertTrue(board instanceof BoradSX3288);
        assertNotNull(AppContext.getRk3288Helper());
        PowerCall.set(in(120), in(60));
        int[] off = time(60);
        // The helper's on time is one minute after the given one; time(121) carries that minute
        // into the hour when needed.
        int[] on = time(121);
        // Fields go as minute, hour, day, month with stars around them; no year is sent.
        assertTrue(logged("setPowerOffTime * " + off[4] + " " + off[3] + " " + off[2] + " " + off[1] + " *"));
        assertTrue(logged("setPowerOnTime * " + on[4] + " " + on[3] + " " + on[2] + " " + on[1] + " *"));

        // The screenshot is read back from the file the helper wrote.
        new File(Board.SCREENSHOT_PATH).getParentFile().mkdirs();
        new File(Board.SCREENSHOT_PATH).delete();
        Bitmap first = board.getScreenShot(1920, 1080);
        assertNotNull(first);
        // With a second display (200x100), its picture is joined on the right at the first one's height.
        ShadowDisplayManager.addDisplay("w200dp-h100dp");
        SecondShotClient.getInstance().bind(app);
        assertEquals(200, board.getSecondScreenShot().getWidth());
        // The second picture, scaled to the first's height h, is 2h wide, so a 1920x1080 first
        // gives 1920 + 2160 = 4080.
        assertEquals(first.getWidth() + 2 * first.getHeight(), board.getScreenShot(1920, 1080).getWidth());
    }

    @Test
    public void hjsBoardWorksThroughItsReceiverService() throws Exception {
        // The numbers are the size of the screenshot it returns; the width of 64 comes back below.
        ReceiverServiceStandIn service = new ReceiverServiceStandIn(64, 36);
        // asInterface on a local Stub returns it directly, so the board's calls land in service
        // and are recorded.
        ReflectionHelpers.setStaticField(AppContext.class, "serviceProxy", ReceiverCallback.Stub.asInterface(service));
        Board board = BoardFactory.getBoard("HJS-RK3288A");
        board.powerOff();
        board.reboot();
        board.rtcTimeUpdate(1234L);
        Bitmap shot = board.getScreenShot(64, 36);
        // The service records each call in order, with the RTC time as its argument.
        assertEquals(Arrays.asList("shutdown", "reboot", "setRtcTime 1234", "getScreenshot"), service.calls);
        assertEquals(64, shot.getWidth());
    }

    @Test
    public void xingjiBoardStopsAtItsBlankDevicePath() {
        assertTrue(startOn("fiber-a31st") instanceof BoardXingji);
        PowerCall.set(in(120), in(60));
        // Both times reach the MCU call; the node's path is a blanked string, so opening it fails.
        assertFalse(logged("没有下一个开机事项,设置为最大值"));
        assertTrue(logged("开启定时开关机-打开节点失败"));
    }

    @Test
    public void hiSiliconBoardSetsTheResumeTimerAndPowersOffAtTheOffTime() {
        assertTrue(startOn("LgHi3751V310_1024M") instanceof BoardHaiSi);
        PowerCall.set(in(120), in(60));
        // The off time is 60 minutes and the on 120 minutes ahead, so the resume timer is the
        // 60-minute gap in seconds: 60 × 60 = 3600.
        assertTrue(logged("setResumeTimer 3600"));
        // Advancing the main looper 61 minutes passes the off time at 60.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.MINUTES);
        assertEquals("android.intent.action.shutdown", lastBroadcast().getAction());
    }

    @Test
    public void aScreenshotIsNeverTheFileOfAnEarlierCapture() throws Exception {
        // An earlier capture's 60x60 picture is still there; screencap writes a 4x4 one.
        Board board = startOn("robolectric");
        // A 60x60 picture, so a result no wider than 4 shows the file was captured afresh.
        writePicture(Board.SCREENSHOT_PATH);
        assertTrue(board.getScreenShot(1920, 1080).getWidth() <= 4);
        // The Lrk3288 firmware that answers the capture broadcast is absent: no picture, not the old one.
        writePicture(BoardLG3288.SCREEN_CAP_PATH);
        // The stale file at SCREEN_CAP_PATH must not be returned as the capture.
        assertNull(new BoardLG3288().getScreenShot(1920, 1080));
    }

    @Test
    public void aPowerOnTimeAloneNeverPowersOff() {
        // The next power-on is a year and a day away; the off time sent with it lies beyond it.
        Date on = in(367 * 24 * 60);
        // 367 days is 528,480 minutes, 31,708,800,000 ms, beyond int range, which in() handles by
        // multiplying as long.
        for (Board board : new Board[]{new BoardLG3288(), new BoradSX3288(), new BoradZC3288(), new BoradHJS3288()}) {
            // A null off time; each board fills in its own.
            board.setPowerOffAndOn(on, null);
            // 10 s of looper time lets any delayed broadcast go out.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            // Index 0 is the year: the off time's year lies after the on time's.
            assertTrue(lastBroadcast().getIntArrayExtra("timeoff")[0] > lastBroadcast().getIntArrayExtra("timeon")[0]);
        }
        // The rk3288 helper's times hold no year: the off time is cleared.
        startOn("rk3288").setPowerOffAndOn(on, null);
        // The off line ends after its name, with no fields.
        assertTrue(logged("setPowerOffTime "));
    }

    @Test
    public void cancellingStopsOnlyWhatItNames() {
        // BoardMSTAR358's cancel sends the power broadcast with enable false.
        new BoardMSTAR358().cancelPowerOn();
        assertFalse(lastBroadcast().getBooleanExtra("enable", true));
        // The TY boards take back their own power-off from the app's main handler, and nothing else.
        boolean[] ran = {false};
        for (Board board : new Board[]{new BoardTY3188(), new BoardTY3288(), new BoardTY3368()}) {
            ReflectionHelpers.setStaticField(AppContext.class, "board", board);
            // An unrelated task due in 60 s on the same handler; it must still run after the
            // cancel.
            AppContext.getMainHandler().postDelayed(() -> ran[0] = true, 60000);
            // On in a day, off in 2 minutes; the 3 minutes idled below pass the off time.
            PowerCall.set(in(1440), in(2));
            PowerCall.cancel();
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.MINUTES);
            assertTrue(ran[0]);
            ran[0] = false;
        }
        // None of the three boards logged this message, so the cancelled off never fired.
        assertFalse(logged("定时关机！"));
        startOn("rk3288").cancelPowerOn();
        // Cancelling on the rk3288 helper logs the on line with no fields.
        assertTrue(logged("setPowerOnTime "));
    }

    @Test
    public void boardsSendAndReadBackWhatTheyAreGiven() {
        // PowerCall gives the off time first, then the on time, which goes out with it.
        ReflectionHelpers.setStaticField(AppContext.class, "board", new BoardShiXin());
        PowerCall.set(in(120), in(60));
        // BoardShiXin sends the on time unchanged as timeon.
        assertArrayEquals(time(120), lastBroadcast().getIntArrayExtra("timeon"));
        ReflectionHelpers.setStaticField(AppContext.class, "board", new BoardZY3288());
        PowerCall.set(in(120), in(60));
        int[] on = time(120);
        // BoardZY3288 sends the on date as year-month-day; the ints are joined as they are, so
        // there is no zero padding.
        assertEquals(on[0] + "-" + on[1] + "-" + on[2], lastBroadcast().getStringExtra("poweronday"));
        for (Board board : new Board[]{new BoradZC3288(), new BoradHJS3288()}) {
            board.setBrightness(200);
            // Both boards read back the brightness they were given.
            assertEquals(200, board.getBrightness());
        }
    }

    private static void writePicture(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Larger than the 4x4 picture screencap writes, so the two can be told apart by width.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The app started on a device of that name; its board. */
    private Board startOn(String device) {
        // Build.DEVICE is a static field, so reflection changes it for the app's start.
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", device);
        ((AppContext) app).onCreate();
        // AppContext keeps the board chosen during onCreate.
        return AppContext.getBoard();
    }

    private Date in(int minutes) {
        // 60000L makes the product long, so minute counts such as a year's do not overflow.
        return new Date(now + minutes * 60000L);
    }

    /** {year, month 1-12, day, hour, minute} of now + minutes. */
    private int[] time(int minutes) {
        Calendar c = Calendar.getInstance();
        c.setTime(in(minutes));
        // Calendar.MONTH is 0-based, so 1 is added.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Exact match against every message logged so far.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast of any action; throws IndexOutOfBoundsException when none was sent.
        return sent.get(sent.size() - 1);
    }

    /** The log the shell stand-ins of stubs/bin write (the pom gives this build its own). */
    private static File stubLog() {
        // Read from the STUBS_LOG environment variable on each call.
        return new File(System.getenv("STUBS_LOG"));
    }

    private static String stubLogSince(long offset) throws Exception {
        try (RandomAccessFile log = new RandomAccessFile(stubLog(), "r")) {
            // Math.max gives an empty read when the log is shorter than offset.
            byte[] text = new byte[(int) Math.max(0, log.length() - offset)];
            // Reading from offset returns only what was written since.
            log.seek(offset);
            log.readFully(text);
            return new String(text, "UTF-8");
        }
    }
}
