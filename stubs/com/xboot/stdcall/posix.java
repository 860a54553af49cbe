package com.xboot.stdcall;

import android.util.Log;

/**
 * Stand-in for the Xingji board's JNI to its MCU device node (power on/off timer). It never opens a
 * file: open() hands out a handle for a named node and -1 for an empty path, as open(2) does; the
 * frames written and the timer set are logged.
 */
public class posix {

    private static final String TAG = "posix";
    private static int nextFd = 3;

    public static synchronized int open(String path, int flags, int mode) {
        if (path == null || path.isEmpty()) {
            Log.i(TAG, "open \"\": no such node");
            return -1;
        }
        Log.i(TAG, "open " + path);
        return nextFd++;
    }

    public static int write(int fd, byte[] buffer) {
        if (fd < 0) {
            return -1;
        }
        Log.i(TAG, "write " + fd + " " + java.util.Arrays.toString(buffer));
        return buffer.length;
    }

    public static int close(int fd) {
        return fd < 0 ? -1 : 0;
    }

    public static int poweronoff(byte onHour, byte onMinute, byte offHour, byte offMinute, byte enable, int fd) {
        if (fd < 0) {
            return -1;
        }
        Log.i(TAG, "poweronoff on " + onHour + ":" + onMinute + " off " + offHour + ":" + offMinute + " enable " + enable);
        return 0;
    }
}
