/*
 * Drives the two board test screens and the power-off count-down under Robolectric, and checks
 * what each button sends: a serial frame on one board, broadcasts on the other, and a power-off
 * schedule from the count-down. Every check reads the application's recorded broadcasts through
 * lastBroadcast, so each assertion sees only the newest intent. The time helper turns an instant
 * into the year, month, day, hour and minute array the boards receive. The last test drives
 * DelayedTimerTask on its own to show that a paused or stopped delay can be started again.
 */
package com.example.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lango.ScreencapStandIn;
import com.evvato.winallplayer.multitime.MultiTime;
import com.evvato.winallplayer.multitime.poweronoff.BoardLG3288;
import com.evvato.winallplayer.multitime.poweronoff.boradguorui.BoardGuoRui;
import com.wits.serialport.SerialPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** The board test screens and the power-off count-down. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardScreensTest {

    /**
     * The one application whose recorded broadcasts and system services every test and helper here
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guoRuiScreenDrivesItsBoard() throws Exception {
        // The storage folder the app makes at its start (InitMainActivity); no shot yet.
        new File(BoardGuoRui.SCREENSHOT_PATH).getParentFile().mkdirs();
        // Deleting any earlier shot means the drawable check at the end can only pass if the
        // screenshot button wrote a new file.
        new File(BoardGuoRui.SCREENSHOT_PATH).delete();
        Activity screen = Robolectric.setupActivity(TextHaiSiMainActivity.class);
        screen.findViewById(R.id.timer_powerOn).performClick();
        // The serial frame 00 AA FF 55 01 t2 t1 t0 55: power on in t seconds (about 3 minutes).
        SerialPort port = SerialPort.get("/dev/ttyS7");
        // The bytes the click wrote to the port are taken first; then a one-byte reply is given to
        // the port through answer.
        byte[] frame = port.written();
        port.answer(new byte[]{0x55});
        assertEquals(9, frame.length);
        assertArrayEquals(new byte[]{0, (byte) 0xAA, (byte) 0xFF, 0x55, 1}, java.util.Arrays.copyOf(frame, 5));
        // The three bytes after the header form a big-endian count of seconds, and masking with
        // 0xFF keeps each byte unsigned, so for example 00 00 B4 decodes to 180.
        int seconds = (frame[5] & 0xFF) << 16 | (frame[6] & 0xFF) << 8 | (frame[7] & 0xFF);
        assertTrue(seconds > 110 && seconds <= 180);

        screen.findViewById(R.id.powerOff).performClick();
        assertEquals("wits.com.simahuan.shutdown", lastBroadcast().getAction());
        screen.findViewById(R.id.reboot).performClick();
        // getTimesRebooted counts PowerManager reboot calls, so the single click must lead to
        // exactly one reboot.
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
        screen.findViewById(R.id.screenShot).performClick();
        assertTrue(((ImageView) screen.findViewById(R.id.screenShot_bmp)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void lgScreenDrivesItsBoard() {
        // The capture is installed for this board's path and any old file is removed, so the
        // drawable check needs a fresh capture.
        ScreencapStandIn.install(app, BoardLG3288.SCREEN_CAP_PATH);
        new File(BoardLG3288.SCREEN_CAP_PATH).delete();
        Activity screen = Robolectric.setupActivity(TextLGRK3288MainActivity.class);
        // The clock is read just before the click, so the expected times fall in the same minute
        // as the screen's unless the minute turns in between.
        long now = System.currentTimeMillis();
        screen.findViewById(R.id.timer_powerOn).performClick();
        Intent power = lastBroadcast();
        assertEquals("android.intent.action.setpoweronoff", power.getAction());
        // The screen asks to power off twelve minutes from now and to power on six minutes from
        // now, each as the five-field array built by time.
        assertArrayEquals(time(now + 12 * 60000L), power.getIntArrayExtra("timeoff"));
        assertArrayEquals(time(now + 6 * 60000L), power.getIntArrayExtra("timeon"));
        assertTrue(power.getBooleanExtra("enable", false));

        // The two arrays are parallel: the i-th click must leave the i-th action as the newest
        // broadcast.
        int[] buttons = {R.id.screenOff, R.id.screenOn, R.id.powerOff, R.id.reboot};
        String[] actions = {"android.intent.action.gotosleep", "android.intent.action.exitsleep",
                "android.intent.action.shutdown", "android.intent.action.reboot"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(actions[i], lastBroadcast().getAction());
        }
        screen.findViewById(R.id.screenShot).performClick();
        assertTrue(((ImageView) screen.findViewById(R.id.screenShot_bmp)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void countDownAsksToPowerOffAndConfirmLoadsTheOffPeriod() {
        // With no schedule file on disk, the count-down has only the default off period to load.
        new File(MultiTime.MULTITIME_FILE_PATH).delete();
        ActivityController<PowerOffCountDown> countDown = Robolectric.buildActivity(PowerOffCountDown.class).setup();
        // setup brings the activity up to resumed, and the confirmation dialog it shows is the
        // latest one; its title and message are checked against their literal text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认关机", shadowOf(dialog).getTitle());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("10秒"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button, so the dialog has
        // closed and the schedule broadcast is recorded before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertOffInThreeMinutes();
        // Destroying the activity ends its life cycle before the next test.
        countDown.destroy();
    }

    @Test
    public void countDownLoadsTheOffPeriodWhenTimeRunsOut() throws Exception {
        new File(MultiTime.MULTITIME_FILE_PATH).delete();
        ActivityController<PowerOffCountDown> countDown = Robolectric.buildActivity(PowerOffCountDown.class);
        // The field is set before setup, so the activity's creation already sees a one-second
        // count-down.
        countDown.get().countDownSeconds = 1;
        countDown.setup();
        // The count-down ends on another thread, so the test polls the recorded broadcasts every
        // 50 ms, for at most 20 seconds, until one carries a timeoff extra.
        long end = System.currentTimeMillis() + 20000;
        while ((lastBroadcast() == null || lastBroadcast().getIntArrayExtra("timeoff") == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Idling then runs what the count-down posted back to the main looper, which closes the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertOffInThreeMinutes();
    }

    @Test
    public void theCountDownsDelayRunsAgainAfterAPauseOrAStop() throws Exception {
        java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
        // The task only counts its runs; a 50 ms delay leaves each 300 ms sleep time for one run.
        com.evvato.winallplayer.timer.DelayedTimerTask delay = new com.evvato.winallplayer.timer.DelayedTimerTask(50) {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        delay.start();
        // A pause right after the first start, then a new start, must still give one run; the stop
        // and restart below must give a second, so two runs in all.
        delay.pause();
        delay.start();
        Thread.sleep(300);
        delay.stop();
        delay.start();
        Thread.sleep(300);
        delay.cancel();
        assertEquals(2, runs.get());
    }

    /** Without a schedule to read, loadInOff sets the board to power off in three minutes. */
    private void assertOffInThreeMinutes() {
        Intent power = lastBroadcast();
        assertEquals("android.intent.action.gz.setpoweronoff", power.getAction());
        long off = System.currentTimeMillis() + 3 * 60000L;
        int[] sent = power.getIntArrayExtra("timeoff");
        // The minute may turn between the count-down's clock read and this one, so the minute
        // before is accepted too: sent at 10:59:59 it carries 11:02, while a check at 11:00:00
        // expects 11:03.
        assertTrue(java.util.Arrays.equals(time(off), sent) || java.util.Arrays.equals(time(off - 60000L), sent));
    }

    /**
     * Calendar counts months from zero, so one is added: an instant in March gives {year, 3, day,
     * hour, minute} in the default time zone.
     */
    private static int[] time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Gives null when nothing has been broadcast yet, which the polling loop above relies on.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }
}
