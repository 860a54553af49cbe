package com.download.client;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the client library of the external download service. The service is another app;
 * the stand-in only logs that the client was set up.
 */
public class DownloadClient {

    public static void init(Context context) {
        Log.i("DownloadClient", "init");
    }
}
