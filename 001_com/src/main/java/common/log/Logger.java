package common.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void error(String message, Throwable ex) {
        Log.e(TAG, message, ex);
    }
}
