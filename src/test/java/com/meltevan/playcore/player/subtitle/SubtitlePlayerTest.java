/*
 * Plays a one-line magenta caption with SubtitlePlayer registered for txt, then measures how far
 * its leftmost magenta column moves while the main looper runs for a timed span. Both tests end in
 * scrollsLeftInOneLine, which also stops and releases the run. The second test first pauses the
 * core, detaches and reattaches its view and recreates the shadowed surface before starting again.
 * It checks that the caption still fits and moves at the single-frame rate. restoreTable undoes
 * the registry change after every test.
 */
package com.meltevan.playcore.player.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.evnetix.utils.bitmaputil.BitmapUtil;
import com.meltevan.playcore.example.DeviceSurfaceView;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.example.PlayExample.Run;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/** The subtitle player, chosen for txt by a registry line as assets/core.xml gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi", shadows = DeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitlePlayerTest {
    /**
     * Opaque ARGB of the caption colour #FF00FF, compared exactly against pixels.
     */
    private static final int MAGENTA = 0xFFFF00FF;

    /**
     * Runs after each test so the txt registration made by PlayExample.register does not carry
     * into other tests.
     */
    @After
    public void restoreTable() {
        PlayExample.restoreTable();
    }

    /** Leftmost column holding the colour, or -1. */
    private static int left(Bitmap shot, int color) {
        // Scans column by column, so the first hit is the smallest x of any magenta pixel.
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (shot.getPixel(x, y) == color) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void captionScrollsLeftInOneLineThatFitsTheHeight() throws Exception {
        PlayExample.register("txt", SubtitlePlayer.class.getName());
        Run run = PlayExample.start("text", "news.txt", -1, ARGS, PlayExample.W, 100);
        // Proves the registered class, not some default, is what plays txt.
        assertEquals(SubtitlePlayer.class, run.core.getPlayer().getClass());
        scrollsLeftInOneLine(run);
    }

    private static final String ARGS = "<arguments caption=\"Subtitle line\" fsize=\"200\""
            + " color=\"#FF00FF\" bgcolor=\"#000000\" movemode=\"1\" speed=\"1\"/>";

    private static void scrollsLeftInOneLine(Run run) throws Exception {
        PlayExample.loop(run, 800, null);
        Bitmap first = BitmapUtil.getBmp(PlayExample.snapshot(run.screen, "subtitle-1").getPath());
        // Frames are counted from the uptime that actually elapsed, not from the 500 ms asked of
        // loop.
        long t1 = SystemClock.uptimeMillis();
        PlayExample.loop(run, 500, null);
        // Integer division: 520 ms elapsed gives 10 frames, so the expected shift is 30 px.
        long frames = (SystemClock.uptimeMillis() - t1) / 50;
        Bitmap later = BitmapUtil.getBmp(PlayExample.snapshot(run.screen, "subtitle-2").getPath());
        run.core.stop();
        run.core.release();

        int x1 = left(first, MAGENTA), x2 = left(later, MAGENTA);
        // x1 > 0 requires the caption to be on screen and clear of the left edge; a missing
        // caption gives -1.
        assertTrue(x1 > 0 && x2 < x1);
        // 3 px a frame, one frame each 50 ms of the main looper
        assertEquals(3 * frames, x1 - x2, 6);
        // fsize is 200 in a view 100 px high, so the text stays off rows 0 and 100 only if the
        // player shrank it to one line.
        for (int x = 0; x < later.getWidth(); x++) {
            assertTrue(later.getPixel(x, 100) != MAGENTA);
            assertTrue(later.getPixel(x, 0) != MAGENTA); // shrunk to fit the height
        }
    }

    @Test
    public void afterAPauseAndANewSurfaceTheCaptionStillFitsAndScrollsOnce() throws Exception {
        PlayExample.register("txt", SubtitlePlayer.class.getName());
        Run run = PlayExample.start("text", "news.txt", -1, ARGS, PlayExample.W, 100);
        run.core.pause();
        View view = run.core.getView();
        run.screen.removeView(view); // to the background and back: the surface goes and comes again
        run.screen.addView(view, new FrameLayout.LayoutParams(PlayExample.W, 100));
        // Lets the looper process the removal and re-add before the surface is created again.
        PlayExample.loop(run, 100, null);
        ((DeviceSurfaceView) Shadow.extract(view)).create();
        run.core.start();
        scrollsLeftInOneLine(run);
    }
}
