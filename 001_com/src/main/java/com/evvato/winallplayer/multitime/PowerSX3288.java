/*
 * Stores per-weekday power windows as Settings.System strings, three keys for each pair of day and
 * group number. Both setPowerTimePref forms write the same keys. The first takes the enable flag
 * and HH:mm times from a PowerOnOffGroup; the second always writes enabled and stores the start
 * and end strings as given.
 */
package com.evvato.winallplayer.multitime;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.evvato.winallplayer.AppContext;

public class PowerSX3288
{
	private Context mContext =  AppContext.getInstance();

	private static String KEY_POWER_ENABLE = "key_power_enable";
	private static String KEY_POWERON = "key_poweron_time";
	private static String KEY_POWEROFF = "key_poweroff_time";

	/**
	 * A non-static inner class, so each instance needs an enclosing PowerSX3288, created as
	 * outer.new PowerOnOffGroup().
	 */
	public class PowerOnOffGroup
	{
		public int mStartHour; /* hour between 0 to 24 */
		public int mStartMin; /* the minutes between 0 to 60 */
		public int mEndHour; /* hour between 0 to 24 */
		public int mEndMin; /* the minutes between 0 to 60 */
		public boolean mEnable;
		public static final int DEFAULT_GROUP = 0;
		public static final int SUN_GROUP = 1;
		public static final int MON_GROUP = 2;
		public static final int TUE_GROUP = 3;
		public static final int WED_GROUP = 4;
		public static final int THU_GROUP = 5;
		public static final int FRI_GROUP = 6;
		public static final int SAT_GROUP = 7;
		public static final int MAX_GROUP_NUM = 5;
	}

	/**
	 * 设置定时开关机的时间。
	 *
	 * @param day 周几
	 * @param Group     组号
	 * @param onGroup   开机时间段
	 */
	public void setPowerTimePref(final int day, final int Group,
								 final PowerOnOffGroup onGroup)
	{
		// Example: day 2 and group 0 write key_power_enable2_0, key_poweron_time2_0 and
		// key_poweroff_time2_0.
		String strKey1 = KEY_POWER_ENABLE + day + "_" + Group;
		String strKey2 = KEY_POWERON + day + "_" + Group;
		String strKey3 = KEY_POWEROFF + day + "_" + Group;
		ContentResolver cr = mContext.getContentResolver();
		Settings.System.putString(cr, strKey1, String.valueOf(onGroup.mEnable));
		// %02d pads each part to two digits: 8 h 5 min becomes "08:05", and an end of 24 h 0 min
		// becomes "24:00".
		Settings.System.putString(cr, strKey2, String.format("%02d:%02d", onGroup.mStartHour, onGroup.mStartMin));
		Settings.System.putString(cr, strKey3, String.format("%02d:%02d", onGroup.mEndHour, onGroup.mEndMin));

	}

	public void setPowerTimePref(final int day, final int Group,
								 final String start, final String end)
	{
		String strKey1 = KEY_POWER_ENABLE + day + "_" + Group;
		String strKey2 = KEY_POWERON + day + "_" + Group;
		String strKey3 = KEY_POWEROFF + day + "_" + Group;
		ContentResolver cr = mContext.getContentResolver();
		// start and end are stored verbatim, with no padding or range check.
		Settings.System.putString(cr, strKey1, "true");
		Settings.System.putString(cr, strKey2, start);
		Settings.System.putString(cr, strKey3, end);

	}


}
