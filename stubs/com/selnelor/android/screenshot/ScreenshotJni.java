package com.selnelor.android.screenshot;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for libscreenshot_jni, the HiSilicon board's screen capture (CustomerScreenshot calls
 * into it). There is no such screen here: the capture is a plain grey picture of the asked size,
 * written to the given path.
 */
public class ScreenshotJni {

    public static void Native_Init() {
    }

    public static int NativeScreenshot(int width, int height, String path, int type) {
        Log.i("ScreenshotJni", "screenshot " + width + "x" + height + " " + path + " type " + type);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
