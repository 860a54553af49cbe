package com.powercontrol;

import android.content.Context;
import android.util.Log;

/** Stand-in for the sugar-adtv board's power SDK (vendor). It touches nothing: calls are logged. */
public class PowerController {

    private static PowerController instance;

    public static synchronized PowerController getInstance(Context context) {
        if (instance == null) {
            instance = new PowerController();
        }
        return instance;
    }

    public void shutdown() {
        Log.i("PowerController", "shutdown");
    }

    public void reboot() {
        Log.i("PowerController", "reboot");
    }
}
