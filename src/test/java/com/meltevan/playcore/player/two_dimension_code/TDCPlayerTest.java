/*
 * Stores niis_ID, plays type TDC and reads the code back by drawing the whole screen into a bitmap
 * and decoding it with ZXing. The first test checks that the text is the id followed by a local
 * date and time. It then advances the main looper to show the same qrBitmap object is kept at 290
 * s and replaced by 300 s. The second test shadows WifiManager so the hotspot reports enabled, and
 * expects getKey to give null.
 */
package com.meltevan.playcore.player.two_dimension_code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.preference.MeltevanProviderPreference;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Type TDC through PlayExample with a stored niis_ID. Writes target/play/TDC-qr.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = PlayExample.DeviceVideoView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TDCPlayerTest {

    /** The text of the QR code on the screen. */
    static String scan(PlayExample.Run run) throws Exception {
        // ARGB_8888 makes getPixels return packed ints, which RGBLuminanceSource takes directly.
        Bitmap screen = Bitmap.createBitmap(PlayExample.W, PlayExample.H, Bitmap.Config.ARGB_8888);
        run.screen.draw(new Canvas(screen));
        int[] pixels = new int[PlayExample.W * PlayExample.H];
        screen.getPixels(pixels, 0, PlayExample.W, 0, 0, PlayExample.W, PlayExample.H);
        // HybridBinarizer thresholds by local blocks, turning luminance into the black and white
        // grid that QRCodeReader needs.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(PlayExample.W, PlayExample.H, pixels)));
        // The UTF-8 hint lets the 年月日 characters decode. decode throws if it finds no code, which
        // fails the test.
        return new QRCodeReader().decode(image, Map.of(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
    }

    @Test
    public void showsTheIdAndLocalTimeAsQrCodeRebuiltEveryFiveMinutes() throws Exception {
        MeltevanProviderPreference.setMeltevanPreference(RuntimeEnvironment.getApplication(), "niis_ID", "NIIS-0042");
        PlayExample.Run run = PlayExample.play("TDC", "qr", -1, "<arguments/>");
        String first = scan(run);
        // The pattern needs the id, then a four-digit year, two-digit month and day marked 年月日, a
        // space, hh:mm:ss and a trailing space. The first argument prints the scanned text on
        // failure.
        assertTrue(first, first.matches("NIIS-0042\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}:\\d{2} "));
        Bitmap shown = ((TDCPlayer) run.core.getPlayer()).qrBitmap;
        // assertSame and assertNotSame compare identity: at 290 s the bitmap must be the very same
        // object, and after 10 s more, at 300 s, a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertSame(shown, ((TDCPlayer) run.core.getPlayer()).qrBitmap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotSame(shown, ((TDCPlayer) run.core.getPlayer()).qrBitmap);
        // Only the prefix is checked, since the time part has changed.
        assertTrue(scan(run).startsWith("NIIS-0042"));
        run.core.stop();
        run.core.release();
    }

    /** A hotspot that is on, with no configuration to read. */
    @Implements(WifiManager.class)
    public static class HotspotOn extends ShadowWifiManager {
        /**
         * Overrides only the access point state. Nothing supplies a configuration, so getKey sees
         * the hotspot on but has nothing to read.
         */
        @Implementation
        protected int getWifiApState() {
            return WifiConfigUtils.WIFI_AP_STATE_ENABLED;
        }
    }

    @Test
    @Config(shadows = HotspotOn.class)
    public void anUnreadableHotspotConfigurationKeepsTheLastKey() {
        assertNull(WifiConfigUtils.getKey(RuntimeEnvironment.getApplication()));
    }
}
