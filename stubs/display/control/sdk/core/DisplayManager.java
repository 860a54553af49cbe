package display.control.sdk.core;

import android.content.Context;
import android.util.Log;

/** Stand-in for the sugar-adtv board's display SDK (vendor). It touches nothing: calls are logged. */
public class DisplayManager {

    private static DisplayManager instance;

    public static synchronized DisplayManager getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayManager();
        }
        return instance;
    }

    public void enable() {
        Log.i("DisplayManager", "enable");
    }

    public void disable() {
        Log.i("DisplayManager", "disable");
    }
}
