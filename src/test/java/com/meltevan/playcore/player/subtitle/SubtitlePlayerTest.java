package com.meltevan.playcore.player.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;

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

/** The subtitle player, chosen for txt by a registry line as assets/core.xml gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi", shadows = DeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitlePlayerTest {
    private static final int MAGENTA = 0xFFFF00FF;

    @After
    public void restoreTable() {
        PlayExample.restoreTable();
    }

    /** Leftmost column holding the colour, or -1. */
    private static int left(Bitmap shot, int color) {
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
        Run run = PlayExample.start("text", "news.txt", -1, "<arguments caption=\"Subtitle line\" fsize=\"200\""
                + " color=\"#FF00FF\" bgcolor=\"#000000\" movemode=\"1\" speed=\"1\"/>", PlayExample.W, 100);
        assertEquals(SubtitlePlayer.class, run.core.getPlayer().getClass());
        PlayExample.loop(run, 800, null);
        Bitmap first = BitmapUtil.getBmp(PlayExample.snapshot(run.screen, "subtitle-1").getPath());
        long t1 = SystemClock.uptimeMillis();
        PlayExample.loop(run, 500, null);
        long frames = (SystemClock.uptimeMillis() - t1) / 50;
        Bitmap later = BitmapUtil.getBmp(PlayExample.snapshot(run.screen, "subtitle-2").getPath());
        run.core.stop();
        run.core.release();

        int x1 = left(first, MAGENTA), x2 = left(later, MAGENTA);
        assertTrue(x1 > 0 && x2 < x1);
        // 3 px a frame, one frame each 50 ms of the main looper
        assertEquals(3 * frames, x1 - x2, 6);
        for (int x = 0; x < later.getWidth(); x++) {
            assertTrue(later.getPixel(x, 100) != MAGENTA);
        }
    }
}
