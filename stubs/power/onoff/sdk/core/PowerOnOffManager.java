package power.onoff.sdk.core;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the sugar-adtv board's power on/off timer SDK (vendor). It touches nothing: the
 * schedule is logged.
 */
public class PowerOnOffManager {

    private static PowerOnOffManager instance;

    public static synchronized PowerOnOffManager getInstance(Context context) {
        if (instance == null) {
            instance = new PowerOnOffManager();
        }
        return instance;
    }

    public void schedule(int[] on, int[] off) {
        Log.i("PowerOnOffManager", "schedule on " + Arrays.toString(on) + " off " + Arrays.toString(off));
    }

    public void cancel() {
        Log.i("PowerOnOffManager", "cancel");
    }
}
