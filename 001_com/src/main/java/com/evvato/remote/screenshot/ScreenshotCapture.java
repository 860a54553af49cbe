package com.evvato.remote.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.reflect.Method;

import device.info.DeviceUtils;

/**
 * The system's own screen capture (the hidden SurfaceControl.screenshot(int, int), longer side
 * first), where the platform has it.
 */
public class ScreenshotCapture {

    /** The screen as a Bitmap, or null where the platform has no such capture. */
    public static Bitmap takeScreenshot(Context context) {
        int[] size = DeviceUtils.getScreenSize(context);
        try {
            Method method = Class.forName("android.view.SurfaceControl").getMethod("screenshot", int.class, int.class);
            return (Bitmap) method.invoke(null, Math.max(size[0], size[1]), Math.min(size[0], size[1]));
        } catch (Exception e) {
            Log.i("ScreenshotCapture", "no system capture: " + e);
            return null;
        }
    }
}
