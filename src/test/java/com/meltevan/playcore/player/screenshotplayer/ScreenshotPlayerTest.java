/*
 * Robolectric tests of the WebScreenshot player. ScreenshotServer serves a PNG for each page name
 * on loopback. server() stores its address in the rtda_ip and rtda_port preferences. PAGES lists
 * the two pages the player is expected to show in turn in its ImageSwitcher. shown() tells the
 * pictures apart by a corner pixel, since each generated picture keeps its page colour there and
 * has white only in the centre circle.
 */
package com.meltevan.playcore.player.screenshotplayer;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.meltevan.playcore.example.PlayExample;
import com.meltevan.preference.MeltevanProviderPreference;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Type WebScreenshot through PlayExample, fed by the loopback ScreenshotServer at the stored
 * rtda_ip/rtda_port. Writes target/play/WebScreenshot-shots.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = {PlayExample.DeviceVideoView.class, ScreenshotPlayerTest.DeviceViewAnimator.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotPlayerTest {
    /** The device's ImageSwitcher: the framework's own ViewAnimator code, which turns to the other view. */
    @Implements(ViewAnimator.class)
    public static class DeviceViewAnimator extends ShadowViewGroup {
    }

    // Two pages, each with len 3000 and refreshInterval 1000. The first test expects scaleType 1
    // to show as FIT_CENTER.
    static final String PAGES = "<arguments scaleType='1'>"
            + "<page name='news' len='3000' refreshInterval='1000'/>"
            + "<page name='weather' len='3000' refreshInterval='1000'/></arguments>";

    // A 240 × 180 PNG in the given colour with a white circle of radius 60 at its centre, so the
    // corner (4, 4) keeps the fill colour.
    static byte[] picture(int color) {
        Bitmap bm = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(120, 90, 60, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void server(int port) {
        // Both values are stored as strings; the port becomes one by concatenation.
        MeltevanProviderPreference.setMeltevanPreference(RuntimeEnvironment.getApplication(), "rtda_ip", "127.0.0.1");
        MeltevanProviderPreference.setMeltevanPreference(RuntimeEnvironment.getApplication(), "rtda_port", "" + port);
    }

    /** The corner colour of the picture on show. */
    static int shown(PlayExample.Run run) {
        // Assumes the player's view is an ImageSwitcher whose current view is an ImageView holding
        // a BitmapDrawable. Any other drawable throws ClassCastException rather than failing an
        // assertion.
        ImageView view = (ImageView) ((ImageSwitcher) run.core.getView()).getCurrentView();
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4);
    }

    @Test
    public void showsEachPagesPictureInTurn() throws Exception {
        // Two different opaque colours let shown() tell which page is on show.
        int news = Color.rgb(0xE6, 0x51, 0x00), weather = Color.rgb(0x2E, 0x7D, 0x32);
        try (ScreenshotServer server = new ScreenshotServer(Map.of("news", picture(news), "weather", picture(weather)))) {
            server(server.port());
            PlayExample.Run run = PlayExample.play("WebScreenshot", "shots", -1, PAGES);
            for (int i = 0; i < 200 && shown(run) != news; i++) {
                PlayExample.loop(run, 100, null); // fetched and downloaded on the player's threads
            }
            // The first request must ask for the first page, with protocol 1157 and the fixed dt
            // shown.
            assertEquals("<xml><p v='1157'/><img n='news' dt='1971-01-01 00:00:00' /></xml>", server.requests.get(0));
            assertEquals(news, shown(run));
            assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) ((ImageSwitcher) run.core.getView()).getCurrentView()).getScaleType());
            // Then waits in 1 s steps, up to 40 of them, for the second page to take over.
            for (int i = 0; i < 40 && shown(run) != weather; i++) {
                PlayExample.loop(run, 1000, null);
            }
            assertEquals(weather, shown(run));
            run.core.stop();
            run.core.release();
        }
    }

    @Test
    public void showsTheDefaultPictureWhileTheServerIsAway() throws Exception {
        try (ScreenshotServer gone = new ScreenshotServer(Map.of())) {
            // The try block closes the server at once, so nothing answers at the stored port when
            // the player starts.
            server(gone.port()); // a loopback port that no longer answers
        }
        PlayExample.Run run = PlayExample.play("WebScreenshot", "away", -1, PAGES);
        // With no answer, the default picture must be on show right after play, with no loop run,
        // and is known by its corner colour.
        assertEquals(0xFF9E9E9E, shown(run));
        run.core.stop();
        run.core.release();
    }
}
