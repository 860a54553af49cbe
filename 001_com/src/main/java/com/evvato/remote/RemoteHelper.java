package com.evvato.remote;

import android.content.Context;

import com.j.dblog.LogFacade;

public class RemoteHelper {
    public static void shutdown() {
        LogFacade.shutdown();
    }

    public static void init(Context context) {
        LogFacade.init(context);
    }

    public static void initWithTag(String tag) {
        LogFacade.info("remote", tag);
    }

}
