package com.wifiprobe.reader.usb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the USB WiFi-probe reader library (a hardware module). No reader is attached here;
 * the stand-in only keeps the context it was given.
 */
public class UsbReadManager {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
        Log.i("UsbReadManager", "setContext");
    }

    public static Context getContext() {
        return context;
    }
}
