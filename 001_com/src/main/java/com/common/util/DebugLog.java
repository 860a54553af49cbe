/*
 * Sends debug messages to logcat under the single tag DebugLog.
 */
package com.common.util;

import android.util.Log;

/** Debug lines of the schedule and the boards. */
public class DebugLog {

    public static final String TAG = "DebugLog";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
