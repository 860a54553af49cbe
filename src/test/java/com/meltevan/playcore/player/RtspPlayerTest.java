/*
 * Drives RtspPlayer through PlayCore with the PlayExample harness, using the three channels in
 * ARGS. Keys go out as KeyEventSender broadcasts and take effect only while the player's
 * canBeControl flag is set, so tests wait with controllable() between changes. The chosen channel
 * is saved in the RtspChannelSaver preferences under LAST_CHANNEL. boot() clears the saver's
 * static fields so that a second start reads the saved channel as a fresh process would. The tests
 * check the MediaPlayer's source and state, the saved value and the timer states after release.
 */
package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.evnetix.utils.bitmaputil.BitmapUtil;
import com.meltevan.playcore.KeyEventSender;
import com.meltevan.playcore.example.DeviceSurfaceView;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.example.PlayExample.Run;
import com.meltevan.timer.FlexibleTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The RTSP player: channels from its argument children, changed by keys sent through KeyEventSender. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi", shadows = DeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtspPlayerTest {
    private static final String STREAM = "rtsp://127.0.0.1:8554/";
    /**
     * Channels are listed out of number order, 3, 1, 2, with channel 2 marked as the default that
     * must play first.
     */
    private static final String ARGS = "<arguments>"
            + "<channel channelNo=\"3\" name=\"Three\" address=\"" + STREAM + "three\"/>"
            + "<channel channelNo=\"1\" name=\"One\" address=\"" + STREAM + "one\"/>"
            + "<channel channelNo=\"2\" name=\"Two\" address=\"" + STREAM + "two\" isDefaultChannel=\"1\"/>"
            + "</arguments>";

    /** A new process: the saver has not read its preferences yet. */
    @Before
    public void boot() {
        // Nulling instance, sp and sContext makes the next use of the saver start again from the
        // stored preferences.
        for (String field : new String[] {"instance", "sp", "sContext"}) {
            ReflectionHelpers.setStaticField(RtspChannelSaver.class, field, null);
        }
        // Declares the streams in ARGS to the harness before every test.
        PlayExample.streams(ARGS);
    }

    private static void playing(Run run, String channel) {
        // mediaPlayer is read directly from the player; the channel must be both the current
        // source and in the STARTED state.
        ShadowMediaPlayer player = shadowOf(((RtspPlayer) run.core.getPlayer()).mediaPlayer);
        assertEquals(DataSource.toDataSource(STREAM + channel), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    private static void key(Run run, int keyCode) throws Exception {
        // The key is sent as a broadcast, then 100 ms of looping let the player act on it.
        KeyEventSender.sendKeyDownEventBroadcast(keyCode, run.activity);
        PlayExample.loop(run, 100, null);
    }

    /** Waits (up to 20 s) until the player takes keys again: 5 s after a change, on its own timer. */
    private static void controllable(Run run) throws Exception {
        RtspPlayer player = (RtspPlayer) run.core.getPlayer();
        for (int i = 0; i < 200 && !player.canBeControl; i++) {
            PlayExample.loop(run, 100, null);
        }
        // The test fails here if the flag does not come back within the 200 polls.
        assertTrue(player.canBeControl);
    }

    private static int saved(Run run) {
        // Returns -1 when nothing has been saved yet.
        return run.activity.getSharedPreferences("RtspChannelSaver", Context.MODE_PRIVATE).getInt("LAST_CHANNEL", -1);
    }

    @Test
    public void playsTheDefaultChannelKeysChangeItAndTheNextBootResumesIt() throws Exception {
        Run run = PlayExample.start("rtsp", "tv", -1, ARGS, PlayExample.W, PlayExample.H);
        assertEquals(RtspPlayer.class, run.core.getPlayer().getClass());
        PlayExample.loop(run, 200, null);
        playing(run, "two");
        key(run, KeyEvent.KEYCODE_DPAD_DOWN); // within 5 s of a change: ignored
        playing(run, "two");

        controllable(run);
        // Once keys are allowed, down moves from Two to Three, and the saver stores 2 for it.
        key(run, KeyEvent.KEYCODE_DPAD_DOWN);
        playing(run, "three");
        assertEquals(2, saved(run));

        controllable(run);
        // Digits 0 and then 1 select channel One, and the saver stores 0 for it.
        key(run, KeyEvent.KEYCODE_0);
        key(run, KeyEvent.KEYCODE_1);
        playing(run, "one");
        assertEquals(0, saved(run));
        Bitmap shot = BitmapUtil.getBmp(PlayExample.snapshot(run.screen, "rtsp-01").getPath());
        // Counts the opaque pure-green pixels in the top 80 rows of the right half; more than 50
        // means something was drawn there after the digit keys.
        int green = 0;
        for (int x = PlayExample.W / 2; x < PlayExample.W; x++) {
            for (int y = 0; y < 80; y++) {
                green += shot.getPixel(x, y) == 0xFF00FF00 ? 1 : 0;
            }
        }
        assertTrue(green > 50);
        run.core.stop();
        run.core.release();

        // Clears the saver again and starts a fresh run, which must open One, the saved channel,
        // instead of the default Two.
        boot();
        Run next = PlayExample.start("rtsp", "tv", -1, ARGS, PlayExample.W, PlayExample.H);
        PlayExample.loop(next, 200, null);
        playing(next, "one");
        next.core.stop();
        next.core.release();
    }

    @Test
    public void releaseStopsTheTimersOfAFailedStream() throws Exception {
        Run run = PlayExample.start("rtsp", "tv", -1, ARGS, PlayExample.W, PlayExample.H);
        PlayExample.loop(run, 200, null);
        RtspPlayer player = (RtspPlayer) run.core.getPlayer();
        // With no active network, a server-died error is injected, and 200 ms later the restart
        // timer must be running.
        shadowOf((ConnectivityManager) run.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        shadowOf(player.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        PlayExample.loop(run, 200, null);
        FlexibleTimer restart = player.restartTimer;
        // state is private in FlexibleTimer; the STATE constants are read through the timer
        // instance.
        assertEquals(restart.STATE_STARTED, (int) ReflectionHelpers.getField(restart, "state"));
        run.core.stop();
        run.core.release();
        // release must cancel both the restart timer and enableControlDelayer, so neither fires
        // after the player is gone.
        assertEquals(restart.STATE_CANCELED, (int) ReflectionHelpers.getField(restart, "state"));
        assertEquals(restart.STATE_CANCELED, (int) ReflectionHelpers.getField(player.enableControlDelayer, "state"));
    }
}
