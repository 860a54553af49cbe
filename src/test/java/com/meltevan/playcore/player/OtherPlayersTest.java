/*
 * Plays the players that are chosen only after PlayExample.register maps a key to their class:
 * ApplicationPlayer, WebViewTextPlayer and TextPlayer. The key can be a name suffix such as app or
 * webtext, or the program type font. Each test registers its entry, runs the program with play, or
 * with start then loop, and checks the recorded events, snapshot pixels, or private views read by
 * reflection. restoreTable runs after every test so that one test's entry never picks the player
 * in a later test.
 */
package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnetix.utils.bitmaputil.BitmapUtil;
import com.example.monitor.SampleAppActivity;
import com.meltevan.playcore.example.DeviceSurfaceView;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.example.PlayExample.Run;
import com.meltevan.playcore.player.txt.WebViewTextPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Players that only a registry line reaches: ApplicationPlayer, WebViewTextPlayer, the old TextPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = {DeviceSurfaceView.class, OtherPlayersTest.NoSdkSandbox.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherPlayersTest {

    /** The device's check for SDK-sandbox activities, which Robolectric's package manager can't answer. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * Replaces the static check with a fixed false, so no intent is ever treated as an
         * SDK-sandbox one when the embedded activity starts.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @After
    public void restoreTable() {
        // Every test here registers an entry, and restoring the table after each one stops that
        // entry from choosing the player in the next test.
        PlayExample.restoreTable();
    }

    @Test
    public void applicationPlayerEmbedsTheNamedActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow package manager resolves only activities added to it, so SampleAppActivity is
        // registered under the application's own package and info before the player looks it up.
        ActivityInfo info = new ActivityInfo();
        info.name = SampleAppActivity.class.getName();
        info.packageName = app.getPackageName();
        info.applicationInfo = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        PlayExample.register("app", ApplicationPlayer.class.getName());

        // The program name is the activity's class name plus the app suffix that the entry maps to
        // ApplicationPlayer, and it is played for 500 ms.
        Run run = PlayExample.play("text", SampleAppActivity.class.getName() + ".app", 500, null);
        assertTrue(run.events.contains("prepared"));
        // Pixel (320, 300) is in the lower part of the 640x360 screen, and it must be cyan from
        // the embedded activity.
        assertEquals(Color.CYAN, BitmapUtil.getBmp(run.png.getPath()).getPixel(320, 300));
        run.core.release();
        // After release the core hands out no view, so the embedded activity's view is not kept.
        assertNull(run.core.getView());
    }

    @Test
    public void webViewTextPlayerShowsItsAssetPage() throws Exception {
        PlayExample.register("webtext", WebViewTextPlayer.class.getName());
        Run run = PlayExample.play("text", "notice.webtext", 500, null);
        // The event must match exactly, including the asset page the player loaded and the reload
        // suffix.
        assertTrue(run.events.contains("web page file:///android_asset/smdt/index.html, reloaded 0x"));
        // This checks that the page exists in the test assets, so the event refers to a real file.
        assertNotNull(run.activity.getAssets().open("smdt/index.html"));
    }

    @Test
    public void oldTextPlayerScrollsTheCaption() throws Exception {
        PlayExample.register("font", TextPlayer.class.getName());
        // A length of -1 with a separate loop lets the test inspect the player while it still
        // runs; movemode 1 must drive the horizontal TextView.
        Run run = PlayExample.start("font", "notice", -1, "<arguments caption=\"Old caption\" color=\"#008800\""
                + " bgcolor=\"#EEEEEE\" fsize=\"30\" speed=\"11\" movemode=\"1\"/>", PlayExample.W, PlayExample.H);
        PlayExample.loop(run, 300, null);
        // tvHorizontal is private in TextPlayer, so it is read by reflection.
        TextView line = ReflectionHelpers.getField(run.core.getPlayer(), "tvHorizontal");
        assertEquals("Old caption", line.getText().toString());
        Animation scroll = line.getAnimation();
        // After 300 ms of looping the animation must have started and not ended, so the caption is
        // still scrolling.
        assertTrue(scroll != null && scroll.hasStarted() && !scroll.hasEnded());
        // Counts the pixels on row 180, the middle of the 360-pixel-high screen, that exactly
        // match the opaque caption colour #008800; any such pixel means the text was drawn, not
        // only laid out.
        int green = 0;
        Bitmap shot = BitmapUtil.getBmp(PlayExample.snapshot(run.screen, "font-old").getPath());
        for (int x = 0; x < shot.getWidth(); x++) {
            green += shot.getPixel(x, 180) == 0xFF008800 ? 1 : 0;
        }
        assertTrue(green > 0);
        run.core.stop();
    }

    @Test
    public void oldTextPlayerStopsItsVerticalScroll() throws Exception {
        PlayExample.register("font", TextPlayer.class.getName());
        // movemode 2 must drive tvVertical instead.
        Run run = PlayExample.start("font", "notice", -1, "<arguments caption=\"Up\" color=\"#008800\""
                + " fsize=\"30\" speed=\"11\" movemode=\"2\"/>", PlayExample.W, PlayExample.H);
        PlayExample.loop(run, 300, null);
        Animation scroll = ((TextView) ReflectionHelpers.getField(run.core.getPlayer(), "tvVertical")).getAnimation();
        assertTrue(scroll.hasStarted() && !scroll.hasEnded());
        run.core.stop();
        // Stopping must end the running animation itself.
        assertTrue(scroll.hasEnded());
    }

    @Test
    public void webViewTextPlayerDestroysItsWebViewAtRelease() throws Exception {
        PlayExample.register("webtext", WebViewTextPlayer.class.getName());
        Run run = PlayExample.play("text", "notice.webtext", 500, null);
        // The first WebView under the screen is taken before release, because release detaches it.
        WebView web = PlayExample.views(run.screen, WebView.class).get(0);
        run.core.release();
        // The shadow records destroy(); together with the missing parent below, this shows that
        // release both destroys the WebView and removes it.
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(web.getParent());
    }
}
