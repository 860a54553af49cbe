package com.calrilor.secondshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

/**
 * Stand-in for the client library of the second-screen shot service (a companion app that captures
 * the second display). That app is not part of this project: while bound, and when the device has a
 * second display, fetchBitmap gives a plain picture of that display's size; otherwise null.
 */
public class SecondShotClient {

    private static SecondShotClient instance;
    private Context context;

    public static synchronized SecondShotClient getInstance() {
        if (instance == null) {
            instance = new SecondShotClient();
        }
        return instance;
    }

    public void bind(Context context) {
        Log.i("SecondShotClient", "bind");
        this.context = context;
    }

    public void unbind() {
        Log.i("SecondShotClient", "unbind");
        context = null;
    }

    public boolean isBound() {
        return context != null;
    }

    public Bitmap fetchBitmap() {
        if (context == null) {
            return null;
        }
        Display[] displays = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
        if (displays.length < 2) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        displays[1].getRealMetrics(metrics);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }
}
