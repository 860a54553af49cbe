/*
 * install registers the receiver on a new HandlerThread. Each broadcast then runs screencap -p on
 * the path and blocks until it exits.
 */
package com.android.lango;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

/**
 * Stand-in for the Lrk3288 board firmware's screen capture: on the broadcast
 * android.intent.action.screencap it writes the screen to its file (screenshot.png on the external
 * storage) with the device's screencap (the shell stand-in of stubs/bin). It answers on its own
 * thread, as the firmware does while the asking app waits.
 */
public class ScreencapStandIn extends BroadcastReceiver {

    private final String path;

    private ScreencapStandIn(String path) {
        this.path = path;
    }

    public static void install(Context context, String path) {
        HandlerThread thread = new HandlerThread("lango-screencap");
        thread.start();
        context.registerReceiver(new ScreencapStandIn(path), new IntentFilter("android.intent.action.screencap"),
                null, new Handler(thread.getLooper()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Runtime.getRuntime().exec(new String[]{"screencap", "-p", path}).waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
