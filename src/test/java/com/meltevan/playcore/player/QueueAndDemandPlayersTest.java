/*
 * Plays the hls program's queue players, its default one and MapVideoPlayer when registered under
 * hls, plus the on-demand DVideoPlayer, through PlayCore with the PlayExample harness. Queue tests
 * declare four 300 ms clips with clips(), then read the private currPlayer, nextPlayer and
 * currentVideoIndex fields to see which clip plays; playQueue records each change of data source
 * in order. Demand tests send two-point swipes to the player's view and check the seek position,
 * the seek bar and the music stream volume. restoreTable removes each test's registrations.
 */
package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.PlayerPool;
import com.meltevan.playcore.example.DeviceSurfaceView;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.example.PlayExample.Run;
import com.meltevan.preference.NiisPlayerFilePath;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The list and map video players (their fixed queue) and the on-demand DVideoPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = {PlayExample.DeviceVideoView.class, DeviceSurfaceView.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueueAndDemandPlayersTest {

    @After
    public void restoreTable() {
        PlayExample.restoreTable();
    }

    /** The clips of the players' queue, each 300 ms long, under the resource folder. */
    private static String clips() throws Exception {
        // The clips must sit under this resource folder with these names, and each is declared 300
        // ms long.
        String dir = NiisPlayerFilePath.getResourcePath() + "/Admin/video/mp4/1080p/";
        for (String name : new String[] {"google", "样片45", "积木篇", "示例视频"}) {
            PlayExample.media(dir + name + ".mp4", 300);
        }
        return dir;
    }

    /** Plays the hls program and lists the clips in the order currPlayer took them. */
    private static List<DataSource> playQueue(int clips) throws Exception {
        // A length of -1 keeps the program running until the test stops it.
        Run run = PlayExample.start("hls", "queue", -1, null, PlayExample.W, PlayExample.H);
        List<DataSource> played = new ArrayList<DataSource>();
        // Samples currPlayer every 20 ms, up to 400 times (8 s), and appends its source only when
        // it differs from the last recorded one. A clip therefore counts once per turn however
        // many samples see it, and two turns of one clip in a row would merge. A null currPlayer
        // between clips is skipped.
        for (int i = 0; i < 400 && played.size() < clips; i++) {
            MediaPlayer current = ReflectionHelpers.getField(run.core.getPlayer(), "currPlayer");
            DataSource source = current == null ? null : shadowOf(current).getDataSource();
            if (source != null && (played.isEmpty() || !played.get(played.size() - 1).equals(source))) {
                played.add(source);
            }
            PlayExample.loop(run, 20, null);
        }
        run.core.stop();
        run.core.release();
        return played;
    }

    private static List<DataSource> sources(String dir, String... names) {
        List<DataSource> list = new ArrayList<DataSource>();
        for (String name : names) {
            // The shadow records a path as a DataSource, so building the expected values the same
            // way lets the lists compare with equals.
            list.add(DataSource.toDataSource(dir + name + ".mp4"));
        }
        return list;
    }

    @Test
    public void listVideoPlayerPlaysItsQueue() throws Exception {
        String dir = clips();
        // These are the first six clips in play order, repeats included; 示例视频 is declared but
        // never reached in these six.
        assertEquals(sources(dir, "google", "样片45", "积木篇", "google", "样片45", "google"), playQueue(6));
    }

    @Test
    public void mapVideoPlayerPlaysItsQueue() throws Exception {
        String dir = clips();
        PlayExample.register("hls", MapVideoPlayer.class.getName());
        // The map player follows the same pattern, with 示例视频 in the slot where the default player
        // plays 样片45.
        assertEquals(sources(dir, "google", "示例视频", "积木篇", "google", "示例视频", "google"), playQueue(6));
    }

    // Sends a down at (x0, y0) and an up 100 ms later at (x1, y1), with no move events, so the
    // view must judge the gesture from the two end points alone.
    private static void swipe(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void demandVideoSeeksOnAHorizontalSwipeAndSetsTheVolumeOnAVertical() throws Exception {
        String path = new File("target/play/demand.mp4").getAbsolutePath();
        PlayExample.media(path, 120000);
        // PlayerPool chooses DVideoPlayer from the path alone, before any registration.
        assertEquals(DVideoPlayer.class, PlayerPool.getPlayerDb(path).getClass());
        // The demand table's entry, as the player app uses it in demand mode.
        PlayExample.register("mp4", DVideoPlayer.class.getName());
        Run run = PlayExample.start("video", path, -1, null, PlayExample.W, PlayExample.H);
        PlayExample.loop(run, 300, null);
        MediaPlayer player = ReflectionHelpers.getField(run.core.getPlayer(), "mediaPlayer");
        View view = run.core.getView();

        // A 300-pixel rightward swipe that drifts 10 px down must seek 15000 ms forward, within
        // 300 ms, and show the seek bar.
        int before = player.getCurrentPosition();
        swipe(view, 100, 180, 400, 190);
        PlayExample.loop(run, 100, null);
        assertEquals(before + 15000, player.getCurrentPosition(), 300);
        assertEquals(View.VISIBLE, view.findViewById(com.meltevan.playcore.R.id.id_seekbar).getVisibility());

        AudioManager audio = (AudioManager) run.activity.getSystemService(Context.AUDIO_SERVICE);
        // From volume 7, a 200 px upward swipe at x 600 of 640 must raise the music stream to 12,
        // and the matching downward swipe must bring it back to 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        swipe(view, 600, 300, 610, 100);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        swipe(view, 600, 100, 605, 300);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        swipe(view, 100, 300, 105, 100); // left of the right quarter: no volume change
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        PlayExample.snapshot(run.screen, "demand");
        run.core.stop();
        run.core.release();
        assertTrue(run.events.contains("prepared"));
    }

    @Test
    public void listVideoPlayerStartsAgainAfterAStopAndResumesPastTheQueueEnd() throws Exception {
        String dir = clips();
        // As on the device, a call on a released MediaPlayer throws.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // A stop followed at once by a start must rebuild playback from the first clip, google,
        // and leave it playing.
        Run run = PlayExample.start("hls", "queue", -1, null, PlayExample.W, PlayExample.H);
        Player player = run.core.getPlayer();
        run.core.stop();
        run.core.start();
        MediaPlayer current = ReflectionHelpers.getField(player, "currPlayer");
        assertEquals(sources(dir, "google").get(0), shadowOf(current).getDataSource());
        assertTrue(current.isPlaying());
        // Loops until currentVideoIndex reaches 6, past the four-clip queue, or until 400 steps (8
        // s) pass.
        for (int i = 0; i < 400 && ReflectionHelpers.<Integer>getField(player, "currentVideoIndex") < 6; i++) {
            PlayExample.loop(run, 20, null);
        }
        // At that point, a pause and then a start must resume the current MediaPlayer.
        run.core.pause();
        run.core.start();
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(player, "currPlayer").isPlaying());
        run.core.stop();
        run.core.release();
    }

    @Test
    public void mapVideoPlayerKeepsItsNextClipOnResumeAndStartsAgainAfterAFailedOne() throws Exception {
        String dir = clips();
        PlayExample.register("hls", MapVideoPlayer.class.getName());
        Run run = PlayExample.start("hls", "queue", -1, null, PlayExample.W, PlayExample.H);
        // Pausing and starting right after the first clip begins must keep the prepared next clip,
        // 示例视频, in nextPlayer.
        run.core.pause();
        run.core.start();
        MediaPlayer next = ReflectionHelpers.getField(run.core.getPlayer(), "nextPlayer");
        assertEquals(sources(dir, "示例视频").get(0), shadowOf(next).getDataSource());
        run.core.stop();
        run.core.release();

        // From now on the shadow throws an IOException when 示例视频 is set as a source, so the map
        // player's next clip fails.
        ShadowMediaPlayer.addException(sources(dir, "示例视频").get(0), new IOException("unreadable"));
        run = PlayExample.start("hls", "queue", -1, null, PlayExample.W, PlayExample.H);
        PlayExample.loop(run, 600, null); // google ends, and the next clip could not be prepared
        // Even after that failure, a stop and start must end with a playing currPlayer.
        run.core.stop();
        run.core.start();
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(run.core.getPlayer(), "currPlayer").isPlaying());
        run.core.stop();
        run.core.release();
    }

    @Test
    public void demandVideoPlaysAndShowsItsProgressAgainAfterAStop() throws Exception {
        String path = new File("target/play/again.mp4").getAbsolutePath();
        PlayExample.media(path, 4000);
        PlayExample.register("mp4", DVideoPlayer.class.getName());
        Run run = PlayExample.start("video", path, -1, null, PlayExample.W, PlayExample.H);
        // A stop right after start, then a start and 1500 ms of play: the MediaPlayer must play
        // and the seek bar must show progress above 0.
        run.core.stop();
        run.core.start();
        PlayExample.loop(run, 1500, null);
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(run.core.getPlayer(), "mediaPlayer").isPlaying());
        SeekBar bar = run.core.getView().findViewById(com.meltevan.playcore.R.id.id_seekbar);
        assertTrue(bar.getProgress() > 0);
        run.core.stop();
        run.core.release();

        // A player that is only initialised, never started, must release without throwing.
        DVideoPlayer unstarted = new DVideoPlayer();
        unstarted.init(run.activity, path);
        unstarted.release();
    }
}
