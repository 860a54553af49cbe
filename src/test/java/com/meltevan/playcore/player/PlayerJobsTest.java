/*
 * Plays the picture, video, audio, web and clock players through PlayCore with the PlayExample
 * harness. Each test checks that player's output: snapshot pixels, the event list, the shadow
 * MediaPlayer's state and volume, or the WebView's loaded URL. Media files are declared with
 * media(path, length) before they play, and the same path is then passed to the player. After
 * countPlayers, the players list collects every MediaPlayer that is created, so a test can reach
 * the ones a player built internally. restoreTable undoes register and board after each test.
 */
package com.meltevan.playcore.player;

import static com.meltevan.playcore.example.PlayExample.media;
import static com.meltevan.playcore.example.PlayExample.play;
import static com.meltevan.playcore.example.PlayExample.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.evnetix.utils.bitmaputil.BitmapUtil;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.example.PlayExample.Run;
import com.meltevan.preference.MeltevanProviderPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The picture, video, audio, web and clock players, each played through PlayCore by the example. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = PlayExample.DeviceVideoView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerJobsTest {
    /**
     * This is the base folder for every media path in these tests; each path goes both to media()
     * and to the player, so the two always name the same file.
     */
    private static final String DIR = new File("target/play").getAbsolutePath();
    /**
     * The creation listener of countPlayers fills this list; a copy-on-write list lets the
     * listener add while a test reads or clears it.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

    @After
    public void restoreTable() {
        PlayExample.restoreTable();
    }

    private void countPlayers() {
        // From this call on, every MediaPlayer the shadow creates is added in creation order, so
        // players.get(0) is the first one a player built.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    }

    @Test
    public void pictureFitsCenterOrStretches() throws Exception {
        String pic = PlayExample.sample("pic");
        // With disp 0 the picture keeps its proportions and is centred: x 5 on the middle row
        // stays the white background, while x 320 shows the picture's yellow.
        Run center = play("pic", pic, 1000, "<arguments disp=\"0\"/>");
        Bitmap shot = BitmapUtil.getBmp(center.png.getPath());
        int mid = shot.getHeight() / 2;
        assertEquals(Color.WHITE, shot.getPixel(5, mid));
        assertEquals(Color.YELLOW, shot.getPixel(320, mid));
        assertTrue(center.events.contains("end"));

        Bitmap stretched = BitmapUtil.getBmp(play("pic", pic, 1000, "<arguments disp=\"1\"/>").png.getPath());
        // disp 1 stretches the same picture over the full width, so x 5 now shows picture colour
        // (30, 136, 229) instead of background.
        assertEquals(Color.rgb(30, 136, 229), stretched.getPixel(5, mid));
    }

    @Test
    public void videoEndsWithTheFileOrLoopsForTheLength() throws Exception {
        countPlayers();
        // The file is as long as the play length, 1500 ms, so it plays once: the last event is
        // end, and no position past the file's end, such as 2000/1500, is reported.
        media(DIR + "/once.mp4", 1500);
        Run once = play("video", DIR + "/once.mp4", 1500, null);
        assertEquals(VideoPlayer.class, once.core.getPlayer().getClass());
        assertEquals("end", once.events.get(once.events.size() - 1));
        assertFalse(once.events.contains("position 2000/1500"));

        // Clears the players from the first run so that the count below covers only the looping
        // run.
        players.clear();
        // A 200 ms file in a 3500 ms slot must keep restarting until the length runs out: position
        // 3000/3500 appears, and at least four MediaPlayers are created for the repeats.
        media(DIR + "/loop.mp4", 200);
        Run loop = play("video", DIR + "/loop.mp4", 3500, null);
        assertTrue(loop.events.contains("position 3000/3500"));
        assertTrue(loop.events.contains("end"));
        assertTrue(players.size() >= 4);
    }

    @Test
    public void boardOrRegistryChoosesRotatableOrLocalVideoPlayer() throws Exception {
        media(DIR + "/board.mp4", 1500);
        // With this board set, the video program gets RotatableVideoPlayer without any registry
        // entry.
        PlayExample.board("rk3288", "nv60");
        Run rotatable = play("video", DIR + "/board.mp4", 1500, null);
        assertEquals(RotatableVideoPlayer.class, rotatable.core.getPlayer().getClass());
        assertTrue(rotatable.events.contains("end"));
        assertFalse(rotatable.events.contains("position 2000/1500"));

        // The board is still set here, so the mp4 entry overrides the board choice and selects
        // LocalVideoPlayer.
        PlayExample.register("mp4", LocalVideoPlayer.class.getName());
        Run local = play("video", DIR + "/board.mp4", 1500, null);
        assertEquals(LocalVideoPlayer.class, local.core.getPlayer().getClass());
        assertTrue(local.events.contains("end"));
        assertFalse(local.events.contains("position 2000/1500"));
    }

    @Test
    public void audioPlaysTheFile() throws Exception {
        countPlayers();
        media(DIR + "/sound.mp3", 3000);
        // Starting with a length of 1500 and then looping 500 ms leaves the 3000 ms file mid-play,
        // so the first MediaPlayer must be playing.
        Run run = PlayExample.start("audio", DIR + "/sound.mp3", 1500, null, 640, 360);
        PlayExample.loop(run, 500, null);
        assertEquals(AudioPlayer.class, run.core.getPlayer().getClass());
        assertTrue(players.get(0).isPlaying());
        // finish runs the program to its end; the player must report end and stop its MediaPlayer.
        PlayExample.finish(run);
        assertTrue(run.events.contains("end"));
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void web2PlayerLoadsAndReloadsTheUrlWithItsToolbar() throws Exception {
        String url = "http://example.org/news";
        Run run = play("ie", "news", 2000, "<arguments url=\"" + url + "\" rectwidth=\"640\" rectheight=\"360\""
                + " iewidth=\"640\" ieheight=\"360\" ieoffseth=\"0\" ieoffsetv=\"0\" recttop=\"0\" rectleft=\"0\""
                + " refreshInterval=\"200\"/>");
        // The ie type names its program news.webpage, with the webpage suffix.
        assertEquals("news.webpage", run.program.getName());
        WebView web = views(run.screen, WebView.class).get(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // refreshInterval 200 over a 2000 ms play must produce at least three reloads of the same
        // URL.
        assertTrue(shadowOf(web).getReloadInvocations() >= 3);
        // The URL is also stored as the demand_webPage_url preference.
        assertEquals(url, MeltevanProviderPreference.getMeltevanPreference(run.activity, "demand_webPage_url"));
        List<ImageButton> toolbar = views(run.screen, ImageButton.class);
        // The toolbar has exactly four image buttons, each with a state-list background.
        assertEquals(4, toolbar.size());
        for (ImageButton b : toolbar) {
            assertTrue(b.getBackground() instanceof StateListDrawable);
        }
    }

    @Test
    public void webPlayerLoadsTheUrl() throws Exception {
        PlayExample.register("webpage", WebPlayer.class.getName());
        Run run = play("ie", "news", 1000, "<arguments url=\"example.org\"/>");
        assertEquals(WebPlayer.class, run.core.getPlayer().getClass());
        // The url argument has no scheme, so WebPlayer adds an http scheme before loading it.
        assertEquals("http://example.org", shadowOf(views(run.screen, WebView.class).get(0)).getLastLoadedUrl());
    }

    @Test
    public void clockDrawsTheTimeInItsFormatInsideOneLine() throws Exception {
        // Start and finish run in one step on a 640x60 screen, one line high; under the key
        // datefotmat, value 4 must give two-digit hours and minutes.
        Run run = PlayExample.finish(PlayExample.start("clock", "clock", 1500,
                "<arguments color=\"#D81B60\" fsize=\"40\" datefotmat=\"4\"/>", 640, 60));
        ClockView view = views(run.screen, ClockView.class).get(0);
        // time is private in ClockView, so it is read by reflection.
        assertTrue(((String) ReflectionHelpers.getField(view, "time")).matches("\\d\\d:\\d\\d"));
        Bitmap shot = BitmapUtil.getBmp(run.png.getPath());
        // Counts every pixel of the exact clock colour over the whole shot; more than 100 means
        // the digits were drawn inside the 60-pixel line.
        int drawn = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                drawn += shot.getPixel(x, y) == Color.parseColor("#D81B60") ? 1 : 0;
            }
        }
        assertTrue(drawn > 100);
    }

    @Test
    public void webClockShowsDigitalClockAsset() throws Exception {
        // Registering the clock key to the clock package's ClockPlayer replaces the drawn
        // ClockView with a WebView page.
        PlayExample.register("clock", com.meltevan.playcore.player.clock.ClockPlayer.class.getName());
        Run run = PlayExample.start("clock", "clock", 1000, null, 640, 360);
        PlayExample.loop(run, 200, null);
        String url = shadowOf(views(run.screen, WebView.class).get(0)).getLastLoadedUrl();
        assertEquals("file:///android_asset/DigitalClock.html", url);
        PlayExample.finish(run);
        assertNotNull(run.activity.getAssets().open("DigitalClock.html"));
    }

    @Test
    public void audioTakesItsVolumeAsAShareAndReportsAFileItCannotPrepare() throws Exception {
        countPlayers();
        media(DIR + "/half.mp3", 3000);
        Run run = PlayExample.start("audio", DIR + "/half.mp3", 1000, null, 640, 360);
        run.core.setVolume(50);
        // setVolume(50) reaches the MediaPlayer as 0.5 on the left channel, so the argument is a
        // percentage of full volume.
        assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0.01f);
        run.core.stop();
        run.core.release();

        // From here, each new MediaPlayer emulates invalid-state behaviour, so calls made in a
        // wrong state act as on a device instead of being allowed.
        ShadowMediaPlayer.setCreateListener(
                (mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        List<String> events = new CopyOnWriteArrayList<String>();
        // A bare PlayCore, outside the harness, for a path that media() never declared.
        com.meltevan.playcore.PlayCore core = new com.meltevan.playcore.PlayCore();
        core.init(run.activity, DIR + "/missing.mp3");
        core.setOnPlayerPrepareListener(p -> events.add("prepared"));
        core.setOnPlayerErrorListener((p, code, msg) -> events.add("error"));
        core.prepare();
        // Loops in 20 ms steps, up to 100 times (2 s), until any event arrives; the list must then
        // hold exactly one error and no prepared.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            PlayExample.loop(run, 20, null);
        }
        assertEquals(List.of("error"), events);
    }

    @Test
    public void videoStaysMutedThroughDemandModePlaysAgainAfterAStopAndStretches() throws Exception {
        media(DIR + "/muted.mp4", 3000);
        Run run = PlayExample.start("video", DIR + "/muted.mp4", 3000, null, 640, 360);
        PlayExample.loop(run, 300, null);
        Player player = run.core.getPlayer();
        // A mute set before a round trip through demand mode must survive enterDemand and
        // exitDemand, and the MediaPlayer's volume must stay at 0.
        player.mute(true);
        run.core.enterDemand();
        run.core.exitDemand();
        assertTrue(player.getMute());
        assertEquals(0f, shadowOf(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer")).getLeftVolume(), 0f);
        // A start after a stop must leave the player's current mediaPlayer playing again.
        run.core.stop();
        run.core.start();
        PlayExample.loop(run, 300, null);
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer").isPlaying());
        run.core.stop();
        run.core.release();

        // With display mode 1 the view takes exactly what it is offered: an exact 300 width and an
        // at-most 200 height both come back unchanged, with no too-small state bits set.
        DisplayVideoView view = new DisplayVideoView(run.activity);
        view.setDisplayMode(1);
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        assertEquals(300, view.getMeasuredWidthAndState());
        assertEquals(200, view.getMeasuredHeightAndState());
    }

    @Test
    public void rotatableVideoFitsInMode0KeepsItsMuteAndReleasesItsSurface() throws Exception {
        media(DIR + "/rotate.mp4", 1500);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> mp.setVolume(1f, 1f)); // full gain, as on the device
        // The player is built directly, without PlayCore, so the test can drive its TextureView by
        // hand; setLocation gives it a 640x360 area.
        RotatableVideoPlayer player = new RotatableVideoPlayer();
        player.init(RuntimeEnvironment.getApplication(), DIR + "/rotate.mp4");
        player.setDisplayMode(0);
        player.mute(true);
        player.setLocation("example", "main", 640, 360, 0, 0);
        TextureView view = views(player.getView(), TextureView.class).get(0);
        // TextureView gets no real surface here, so the test supplies a SurfaceTexture and calls
        // the listener itself.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        // The mute set before the surface existed still holds: left volume is 0 even though the
        // create listener set it to 1.
        assertEquals(0f, shadowOf(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer")).getLeftVolume(), 0f);
        Surface surface = ReflectionHelpers.getField(player, "surface");
        // The listener must return true, which lets TextureView release the texture, and the
        // player's own Surface must be invalid afterwards.
        assertTrue(view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture));
        assertFalse(surface.isValid());
        player.release();
    }
}
