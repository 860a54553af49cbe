/*
 * Only records the channel name and logs it.
 */
package com.byter.hardware.hdmi_hpd;

import android.util.Log;

/**
 * Stand-in for the MediaTek board's HDMI-in channel switch: set_channel_hdmi routes the HDMI-in
 * picture and sound to the camera input, set_channel_sys gives them back to the system.
 */
public class hdmi_hpd {
    private static String channel = "sys";

    public static void set_channel_hdmi() {
        channel = "hdmi";
        Log.i("hdmi_hpd", "channel " + channel);
    }

    public static void set_channel_sys() {
        channel = "sys";
        Log.i("hdmi_hpd", "channel " + channel);
    }
}
