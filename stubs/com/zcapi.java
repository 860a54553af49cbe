package com;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ZC rk3288 board SDK (vendor). It touches nothing: the power schedule it is given
 * is logged.
 */
public class zcapi {

    public void getContext(Context context) {
        Log.i("zcapi", "getContext");
    }

    public void setPowetOnOffTime(boolean enable, int[] on, int[] off) {
        Log.i("zcapi", "setPowetOnOffTime " + enable + " " + java.util.Arrays.toString(on) + " "
                + java.util.Arrays.toString(off));
    }
}
