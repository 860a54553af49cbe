/*
 * Plays each board's TV or HDMI-in player through PlayExample and checks what the board would show
 * and switch: the chosen player class, the camera preview, a pixel of the written screen, log
 * lines, broadcasts, audio settings and the input source. A test picks the board with
 * PlayExample.board, or with register, and sets the system properties board.signal and board.nvram
 * as inputs. The @After method puts the player table back and clears those properties. A few tests
 * reach into the players' private fields by name to reproduce timing cases, and the tests that
 * call end take the view off the screen, which fires the surfaces' surfaceDestroyed.
 */
package com.meltevan.playcore.player;

import static com.meltevan.playcore.example.PlayExample.loop;
import static com.meltevan.playcore.example.PlayExample.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.SystemProperties;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evnetix.utils.bitmaputil.BitmapUtil;
import com.meltevan.playcore.example.BoardInputs;
import com.meltevan.playcore.example.DeviceSurfaceView;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.example.PlayExample.Run;
import com.meltevan.playcore.player.haisiplayer.WbPlayer;
import com.qt.qtreceiver.TvSubView;
import com.selnelor.android.tvapi.vo.RectInfo;
import com.telteren.android.tv.TvCommonManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/** The TV and HDMI-in players, each played through PlayCore by the example on its board. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = {PlayExample.DeviceVideoView.class, DeviceSurfaceView.class, BoardInputs.class, BoardInputs.Audio.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardInputPlayersTest {
    // Broadcasts and audio are read from this application.
    private final Context app = RuntimeEnvironment.getApplication();

    // Runs after every test, even a failed one, so the next test starts from the original table
    // with no signal or NVRAM directory.
    @After
    public void restore() {
        PlayExample.restoreTable();
        System.clearProperty("board.signal");
        System.clearProperty("board.nvram");
    }

    /** The board's HDMI-in camera while another app holds it. */
    @Implements(Camera.class)
    public static class BusyCamera extends BoardInputs {
        /**
         * Every open throws, so no camera object can be obtained for the whole test.
         */
        @Implementation
        protected static Camera open(int id) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Plays the board's TV program (no length), with a signal on the inputs given. */
    private static Run tv(String device, String type, String signal) throws Exception {
        // A comma-separated list of inputs, e.g. "23,24", or empty for none.
        System.setProperty("board.signal", signal);
        PlayExample.board(device, "");
        // Length -1 and no arguments. The device name doubles as the program name, so the PNG is
        // e.g. "DTMB2-56iqDS".
        return play(type, device, -1, null);
    }

    /** Ends the program as the player app does and takes its view off the screen. */
    private static void end(Run run) throws Exception {
        // Stop comes before release, the player app's order. Removing the views detaches them, and
        // the short loop runs what that posts.
        run.core.stop();
        run.core.release();
        run.screen.removeAllViews();
        loop(run, 100, null);
    }

    /** The screen's colour at x, y: the input's colour bars start white, then yellow. */
    private static int pixel(Run run, int x, int y) {
        // Reads the PNG written by finish, so it is only valid after play; a run from start alone
        // has no png.
        return BitmapUtil.getBmp(run.png.getPath()).getPixel(x, y);
    }

    // Only the messages, in the order they were logged.
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    // All actions the application has broadcast so far in the test; the checks use contains, so
    // order and repeats do not matter.
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf((Application) app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    // The players keep their camera in differently named fields ("camera" or "mCamera"), so
    // callers pass the name.
    private static Camera camera(Run run, String field) {
        return ReflectionHelpers.getField(run.core.getPlayer(), field);
    }

    @Test
    public void sx20ShowsHdmiInThroughTheCameraAndSwitchesItsSound() throws Exception {
        Run run = tv("56iqDS", "DTMB2", "");
        assertEquals(com.meltevan.playcore.player.dtmb2.AVPlayer.class, run.core.getPlayer().getClass());
        // Previewing means startPreview ran, which through BoardInputs also put the input picture
        // on the surface.
        assertTrue(shadowOf(camera(run, "camera")).isPreviewing());
        assertEquals(Color.WHITE, pixel(run, 20, 20));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("true", shadowOf(audio).getParameter("HDMIin_enable"));
        assertEquals("hdmi,speaker,usb,bluetooth", SystemProperties.get("media.audio.device_policy"));
        assertTrue(broadcasts().contains("android.yide.intent.action.hdmiinon"));

        // Muting turns the HDMI-in audio parameter off, clears the policy property and sends the
        // matching broadcast.
        run.core.mute(true);
        assertEquals("false", shadowOf(audio).getParameter("HDMIin_enable"));
        assertEquals("", SystemProperties.get("media.audio.device_policy"));
        assertTrue(broadcasts().contains("android.yide.intent.action.hdmiinoff"));
        run.core.mute(false);
        end(run);
        // The policy property stays empty after end.
        assertEquals("", SystemProperties.get("media.audio.device_policy"));
    }

    @Test
    public void sx20SurfaceGoneJustAfterTheTokenWasTakenHandsItBack() throws Exception {
        PlayExample.board("56iqDS", "");
        Run run = PlayExample.start("DTMB2", "56iqDS", -1, null, PlayExample.W, PlayExample.H);
        Object player = run.core.getPlayer();
        // The queue is static, shared by every instance of the player class, so it is cleared in
        // finally for later tests.
        LinkedBlockingQueue<Integer> token = ReflectionHelpers.getStaticField(player.getClass(), "signalQueue");
        // Waits up to 2 s (200 x 10 ms) for the player to clear its worker field.
        for (int i = 0; i < 200 && ReflectionHelpers.getField(player, "thread") != null; i++) {
            Thread.sleep(10);
        }
        // the worker has put its token and posted message 101 but not yet cleared its field
        Thread worker = new Thread(() -> {
            // The worker only sleeps, so its being alive is all the player sees.
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
            }
        });
        worker.start();
        // A live thread is planted in the player's field to reproduce the moment described above.
        ReflectionHelpers.setField(player, "thread", worker);
        try {
            // Removing the views detaches the surface, which sends surfaceDestroyed.
            run.screen.removeAllViews();
            loop(run, 300, null);
            // The test passes only if the queue holds no token and the camera field is null 300 ms
            // later.
            assertEquals(0, token.size());
            assertNull(camera(run, "camera"));
        } finally {
            end(run);
            token.clear();
        }
    }

    @Test
    public void gr20ShowsTvInThroughTheDecoderInCallMode() throws Exception {
        Run run = tv("sugar-ref001", "DTMB2", "");
        assertEquals(com.meltevan.playcore.player.guiruiplayer.AVPlayer.class, run.core.getPlayer().getClass());
        assertEquals(Color.WHITE, pixel(run, 20, 20));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The audio mode is MODE_IN_CALL while playing and MODE_NORMAL after end.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        end(run);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(log("TVDecoder").contains("stopDecoder"));
    }

    @Test
    public void hisiShowsTheFirstSourceInTheWindow() throws Exception {
        Run run = tv("LgHi3751V310_1024M", "DTMB", "23,24");
        assertEquals(com.meltevan.playcore.player.haisiplayer.WbPlayer.class, run.core.getPlayer().getClass());
        // With "23,24" on the inputs, window 0 shows 23, the first in the list.
        assertTrue(log("SourceManager").contains("window 0 shows source 23"));
        // The window covers the whole W x H screen at 0,0.
        assertTrue(log("SourceManager").contains("window 0 at 0,0 640x360"));
        assertEquals(Color.WHITE, pixel(run, 20, 20));
        end(run);
    }

    @Test
    public void hisiFollowsTheSourceListWithThePlaceholderWhenEmpty() throws Exception {
        Run run = tv("LgHi3751V310_1024M", "DTMB", "");
        // The centre pixel of the 640x360 screen must have the expected opaque colour while no
        // input has a signal.
        assertEquals(0xFF37474F, pixel(run, 320, 180));
        // The placeholder is the player view's first child.
        View placeholder = ((ViewGroup) run.core.getView()).getChildAt(0);
        System.setProperty("board.signal", "24");
        // the source list is checked every 2 s on the monitor's own timer
        for (int i = 0; i < 200 && placeholder.getVisibility() != View.GONE; i++) {
            // Up to 200 passes of 100 ms, 20 s in all, for the next check to notice the change.
            loop(run, 100, null);
        }
        assertTrue(log("SourceManager").contains("window 0 shows source 24"));
        // Emptying the list again must bring the placeholder back.
        System.setProperty("board.signal", "");
        for (int i = 0; i < 200 && placeholder.getVisibility() != View.VISIBLE; i++) {
            loop(run, 100, null);
        }
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        end(run);
    }

    @Test
    public void hisiPausedShowsNoSourceUntilStartedAgain() throws Exception {
        Run run = tv("LgHi3751V310_1024M", "DTMB", "23");
        // The surface is the player view's second child.
        View surface = ((ViewGroup) run.core.getView()).getChildAt(1);
        run.core.pause();
        // 2500 ms is longer than the 2 s check interval, so at least one check runs while paused.
        loop(run, 2500, null);
        assertEquals(View.INVISIBLE, surface.getVisibility());
        run.core.start();
        loop(run, 100, null);
        assertEquals(View.VISIBLE, surface.getVisibility());
        end(run);
    }

    @Test
    public void hisiKeepsARotatedWindowOnThePanel() {
        // Built directly with no PlayCore, so only setLocation and the rectangle it stores are
        // exercised.
        WbPlayer player = new WbPlayer();
        SystemProperties.set("persist.sys.hwrotation", "90");
        // With rotation 90, an 800x600 window at 400,100 must give the rectangle "1220,400
        // 600x680".
        player.setLocation("t", "main", 800, 600, 400, 100);
        assertEquals("1220,400 600x680", ReflectionHelpers.<RectInfo>getField(player, "r").toString());
        SystemProperties.set("persist.sys.hwrotation", "270");
        // With rotation 270, the same size at 400,1500 must give "1500,0 420x800".
        player.setLocation("t", "main", 800, 600, 400, 1500);
        assertEquals("1500,0 420x800", ReflectionHelpers.<RectInfo>getField(player, "r").toString());
        // Rotation is set back to 0 once the checks pass.
        SystemProperties.set("persist.sys.hwrotation", "0");
    }

    @Test
    public void mstar358ShowsTheTvInputInItsView() throws Exception {
        Run run = tv("bennet", "DTMB", "23");
        assertEquals(com.meltevan.playcore.player.mstar358.AVPlayer.class, run.core.getPlayer().getClass());
        // Input 23 is selected while playing; after end the source must be 34.
        assertEquals(23, TvCommonManager.getInstance().getCurrentTvInputSource());
        assertTrue(log("PictureManager").contains("scaleWindow E_MAIN_WINDOW 0,0 640x360"));
        assertEquals(Color.WHITE, pixel(run, 20, 20));
        end(run);
        assertEquals(34, TvCommonManager.getInstance().getCurrentTvInputSource());
    }

    @Test
    public void mstarSwitchesInputOnTheSignalBroadcasts() throws Exception {
        Run run = tv("bennet", "DTMB", "23");
        System.setProperty("board.signal", "0");
        // Only input 0 has a signal when input 23 reports being unplugged, so the player must
        // switch to 0.
        Intent lost = new Intent("com.telteren.tv.service.COMMON_EVENT_SIGNAL_PLUG_OUT").putExtra("SwitchSourceIndex", 23);
        app.sendBroadcast(lost, "com.permission.MyBroadcast");
        loop(run, 100, null);
        assertEquals(0, TvCommonManager.getInstance().getCurrentTvInputSource());

        // Now input 2 also has a signal and reports a status update, so the player must switch to
        // 2 and send the asserted broadcast.
        System.setProperty("board.signal", "0,2");
        Intent found = new Intent("com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE").putExtra("SwitchSourceIndex", 2);
        app.sendBroadcast(found, "com.permission.MyBroadcast");
        loop(run, 100, null);
        assertEquals(2, TvCommonManager.getInstance().getCurrentTvInputSource());
        assertTrue(broadcasts().contains("com.android.ation.stopPictrueChangeActivity"));
        end(run);
    }

    @Test
    public void mstar648FromTheRegistryShowsTheTvInput() throws Exception {
        System.setProperty("board.signal", "2");
        // The registry entry alone chooses the player; no board is set.
        PlayExample.register("dtmb", "com.meltevan.playcore.player.mstar648.AVPlayer");
        Run run = play("DTMB", "mstar648", -1, null);
        assertEquals(com.meltevan.playcore.player.mstar648.AVPlayer.class, run.core.getPlayer().getClass());
        assertEquals(2, TvCommonManager.getInstance().getCurrentTvInputSource());
        // get(0): scaling the window must be the first thing the picture manager logs.
        assertEquals("scaleWindow E_MAIN_WINDOW 0,0 640x360", log("PictureManager").get(0));
        assertEquals(Color.WHITE, pixel(run, 20, 20));
        end(run);
    }

    @Test
    public void qja40ShowsHdmiInInTheCameraPreview() throws Exception {
        Run run = tv("magton-perf", "DTMB", "");
        assertEquals(com.meltevan.playcore.player.qja40.AVPlayer.class, run.core.getPlayer().getClass());
        assertTrue(shadowOf(camera(run, "mCamera")).isPreviewing());
        assertEquals(Color.WHITE, pixel(run, 20, 20));
        // Sound power is broadcast on when playing and off after end.
        assertTrue(broadcasts().contains("qingji.open.soundpower"));
        end(run);
        assertTrue(broadcasts().contains("qingji.close.soundpower"));
    }

    @Test
    public void ruianSizesThePreviewFromNvramAndSwitchesHdmi() throws Exception {
        File nvram = Files.createTempDirectory("nvram").toFile();
        // A 200-byte record named "59" with byte 107 set to 2; with it the preview must be
        // 1280x720.
        byte[] file59 = new byte[200];
        file59[107] = 2;
        Files.write(new File(nvram, "59").toPath(), file59);
        System.setProperty("board.nvram", nvram.getPath());
        try {
            Run run = tv("btf8735_tb_l1", "DTMB", "");
            assertEquals(com.meltevan.playcore.player.ruianplayer.AVPlayer.class, run.core.getPlayer().getClass());
            Camera.Size size = camera(run, "mCamera").getParameters().getPreviewSize();
            assertEquals(1280, size.width);
            assertEquals(720, size.height);
            assertEquals(Color.WHITE, pixel(run, 20, 20));
            assertTrue(log("hdmi_hpd").contains("channel hdmi"));
            end(run);
            // The last hdmi_hpd line after end must switch back to "channel sys".
            assertEquals("channel sys", log("hdmi_hpd").get(log("hdmi_hpd").size() - 1));
        } finally {
            System.clearProperty("board.nvram");
        }
    }

    @Test
    public void ruianWithoutItsNvramRecordKeepsTheFullSizePreview() throws Exception {
        File nvram = Files.createTempDirectory("nvram").toFile();
        // "59" is a directory, so there is no record file to read, and the preview keeps the 1920
        // width.
        new File(nvram, "59").mkdir();
        System.setProperty("board.nvram", nvram.getPath());
        Run run = tv("btf8735_tb_l1", "DTMB", "");
        assertEquals(1920, camera(run, "mCamera").getParameters().getPreviewSize().width);
        end(run);
    }

    @Test
    public void ruianStoppedWithinItsSecondOpensNoCamera() throws Exception {
        PlayExample.board("btf8735_tb_l1", "");
        Run run = PlayExample.start("DTMB", "btf8735_tb_l1", -1, null, PlayExample.W, PlayExample.H);
        // Stop right after start; the 1500 ms loop is longer than a second, and no camera may have
        // been opened by then.
        run.core.stop();
        loop(run, 1500, null);
        assertNull(camera(run, "mCamera"));
        assertFalse(log("hdmi_hpd").contains("channel hdmi"));
        end(run);
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void ruianWithItsCameraBusyShowsNoPreview() throws Exception {
        Run run = tv("btf8735_tb_l1", "DTMB", "");
        assertNull(camera(run, "mCamera"));
        assertFalse(log("hdmi_hpd").contains("channel hdmi"));
        end(run);
    }

    @Test
    public void dtmb2PlayerPlaysItsFileOnItsSurface() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every media player created is collected; players.get(0) is the first one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        PlayExample.register("dtmb2", "com.meltevan.playcore.player.dtmb2.DTMB2Player");
        // The player's fixed file reports 60 000 ms, but the program is only 1000 ms long, so
        // "end" must come from the program's finish time.
        PlayExample.media(ReflectionHelpers.getStaticField(com.meltevan.playcore.player.dtmb2.DTMB2Player.class, "PATH"), 60000);
        Run run = play("DTMB2", "dtmb2player", 1000, null);
        assertEquals(com.meltevan.playcore.player.dtmb2.DTMB2Player.class, run.core.getPlayer().getClass());
        assertTrue(run.events.contains("end"));
        // The file plays on a SurfaceView, the first child of the player's view.
        assertTrue(((ViewGroup) run.core.getView()).getChildAt(0) instanceof SurfaceView);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        end(run);
    }

    @Test
    public void qtreceiverTvSubViewShowsTheTvInputInItsRectangle() throws Exception {
        System.setProperty("board.signal", "23");
        // The input is selected directly; this test uses no PlayCore.
        TvCommonManager.getInstance().setInputSource(23);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A view with an explicit rectangle: 320x180 at 40,30.
        TvSubView view = new TvSubView(activity, 40, 30, 320, 180);
        view.openView(true);
        // Lets openView's posted work run before the surface is created.
        ShadowLooper.idleMainLooper();
        ((DeviceSurfaceView) Shadow.extract(view)).create();
        assertTrue(log("PictureManager").contains("scaleWindow E_MAIN_WINDOW 40,30 320x180"));
        // The snapshot is of the view alone, so pixel 10,10 is inside the input picture.
        File png = PlayExample.snapshot(view, "tvsubview");
        assertEquals(Color.WHITE, BitmapUtil.getBmp(png.getPath()).getPixel(10, 10));
        view.destroy();
    }

    @Test
    public void qtreceiverTvSubViewFromALayoutShowsTheInputWhereItLies() throws Exception {
        System.setProperty("board.signal", "23");
        TvCommonManager.getInstance().setInputSource(23);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TvSubView view = new TvSubView(activity);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(320, 180);
        // Margins put the view at 40,30 in its parent, but the expected log uses
        // getLocationOnScreen, so any offset of the content area is included.
        at.setMargins(40, 30, 0, 0);
        root.addView(view, at);
        activity.setContentView(root);
        view.openView(true);
        ShadowLooper.idleMainLooper();
        ((DeviceSurfaceView) Shadow.extract(view)).create();
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        assertEquals("scaleWindow E_MAIN_WINDOW " + pos[0] + "," + pos[1] + " 320x180", log("PictureManager").get(0));
        // Removing the view detaches it, and that alone must turn the TV input's sound off.
        root.removeAllViews();
        assertTrue(log("AudioConfig").contains("sound of the TV input off"));
    }
}
