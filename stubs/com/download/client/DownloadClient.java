package com.download.client;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the client library of the external download service. The service is another app;
 * the stand-in only records that the client was set up.
 */
public class DownloadClient {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
        Log.i("DownloadClient", "init");
    }

    public static Context getContext() {
        return context;
    }
}
