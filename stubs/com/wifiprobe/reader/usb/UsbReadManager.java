package com.wifiprobe.reader.usb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the USB WiFi-probe reader library (a hardware module). No reader is attached here;
 * the stand-in only logs that it was given the context.
 */
public class UsbReadManager {

    public static void setContext(Context context) {
        Log.i("UsbReadManager", "setContext");
    }
}
