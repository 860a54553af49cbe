package com.selnelor.android.tvapi;

import android.os.Parcel;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for libhitvjni, the native library of the HiSilicon TV middleware (HitvManager and the
 * impl classes call into it). It cannot load off that device, so this class answers for it: invoke
 * requests are logged, the backlight, watchdog, resume timer and volumes are kept as values. It runs no
 * command and touches no device.
 */
public class HitvJni {

    private static final String TAG = "HitvJni";
    private static int backlight = 50;
    private static final Map<Integer, Integer> volumes = new HashMap<Integer, Integer>();

    public static void loadLibrary(String name) {
        Log.i(TAG, "loadLibrary " + name + " (stand-in)");
    }

    public static void native_init() {
    }

    /** The native context handle HitvManager keeps. */
    public static int native_setup(Object weakThis) {
        return 1;
    }

    /** The request holds an int command and a string; the stand-in logs them and answers 0. */
    public static int native_invoke(Parcel request, Parcel reply) {
        request.setDataPosition(0);
        int cmd = request.readInt();
        String param = request.readString();
        Log.i(TAG, "invoke " + cmd + " " + param);
        return 0;
    }

    public static int enableWdtNative(boolean enable) {
        Log.i(TAG, "enableWdt " + enable);
        return 0;
    }

    public static int getBacklightNative() {
        return backlight;
    }

    public static int setBacklightNative(int value) {
        backlight = value;
        return 0;
    }

    public static int setResumeTimerNative(int seconds) {
        Log.i(TAG, "setResumeTimer " + seconds);
        return 0;
    }

    public static int setMuteNative(int source, boolean mute) {
        Log.i(TAG, "source " + source + (mute ? " muted" : " unmuted"));
        return 0;
    }

    public static int setVolumeNative(int source, int volume) {
        volumes.put(source, volume);
        return 0;
    }

    public static int getVolumeNative(int source) {
        Integer volume = volumes.get(source);
        return volume == null ? 0 : volume;
    }
}
