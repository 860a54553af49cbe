package com.calrilor.secondshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * Stand-in for the client library of the second-screen shot service (a companion app that captures
 * the second display). That app is not part of this project: the stand-in only keeps the bound
 * state, and as no second display is captured, fetchBitmap gives null.
 */
public class SecondShotClient {

    private static SecondShotClient instance;
    private boolean bound;

    public static synchronized SecondShotClient getInstance() {
        if (instance == null) {
            instance = new SecondShotClient();
        }
        return instance;
    }

    public void bind(Context context) {
        Log.i("SecondShotClient", "bind");
        bound = true;
    }

    public void unbind() {
        Log.i("SecondShotClient", "unbind");
        bound = false;
    }

    public boolean isBound() {
        return bound;
    }

    public Bitmap fetchBitmap() {
        return null;
    }
}
