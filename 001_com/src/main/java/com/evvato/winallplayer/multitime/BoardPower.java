/*
 * Stores power-on and power-off windows as system settings, with three string keys per weekday and
 * group, and sends a shutdown broadcast. Each key joins a prefix, the weekday and the group: week
 * 2, group 0 gives "key_poweron_time2_0". Values are the enable flag as "true" or "false" and the
 * times as zero-padded "HH:mm".
 */
package com.evvato.winallplayer.multitime;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import com.evvato.winallplayer.AppContext;

public class BoardPower{

    /**
     * One on/off window: an enable flag plus start and end hour and minute. The group numbers are
     * only constants here; the weekday is passed separately to setPowerTimePref.
     */
    public class PowerOnOffGroup {
        public static final int MAX_GROUP_NUM = 5;

        public static final int DEFAULT_GROUP = 0;
        public static final int SUN_GROUP = 1;
        public static final int MON_GROUP = 2;
        public static final int TUE_GROUP = 3;
        public static final int WED_GROUP = 4;
        public static final int THU_GROUP = 5;
        public static final int FRI_GROUP = 6;
        public static final int SAT_GROUP = 7;

        public boolean mEnable;
        public int mStartHour;
        public int mStartMin;
        public int mEndHour;
        public int mEndMin;

        public PowerOnOffGroup() {
        }
    }

    public BoardPower() {}

    /**
     * Read once when BoardPower is first loaded, so AppContext.onCreate must already have run or
     * this stays null.
     */
    public static AppContext mContext = AppContext.getInstance();

    private static String KEY_POWER_ENABLE = "key_power_enable";
    private static String KEY_POWERON = "key_poweron_time";
    private static String KEY_POWEROFF = "key_poweroff_time";

    public static void setPowerTimePref(int week, int group, PowerOnOffGroup pt) {
        String key0 = KEY_POWER_ENABLE + week + "_" + group;
        String key1 = KEY_POWERON + week + "_" + group;
        String key2 = KEY_POWEROFF + week + "_" + group;
        ContentResolver resolver = mContext.getContentResolver();
        Settings.System.putString(resolver, key0, String.valueOf(pt.mEnable));
        // Hours and minutes are written without range checks, so an end of 24 hours 0 minutes is
        // stored as "24:00".
        Settings.System.putString(resolver, key1,
                String.format("%02d:%02d", pt.mStartHour, pt.mStartMin));
        Settings.System.putString(resolver, key2,
                String.format("%02d:%02d", pt.mEndHour, pt.mEndMin));
    }

    /**
     * Stores the time strings exactly as given and always marks the window enabled.
     */
    public static void setPowerTimePref(int week, int group, String on, String off) {
        String key0 = KEY_POWER_ENABLE + week + "_" + group;
        String key1 = KEY_POWERON + week + "_" + group;
        String key2 = KEY_POWEROFF + week + "_" + group;
        ContentResolver resolver = mContext.getContentResolver();
        Settings.System.putString(resolver, key0, String.valueOf("true"));
        Settings.System.putString(resolver, key1, on);
        Settings.System.putString(resolver, key2, off);
    }

    public static void shutDown() {

        Intent shutdown = new Intent("android.intent.action.shutdown");
        // Only receivers holding the named permission get this broadcast.
        AppContext.getInstance().sendBroadcast(shutdown, "com.permission.MyBroadcast");
    }
}
