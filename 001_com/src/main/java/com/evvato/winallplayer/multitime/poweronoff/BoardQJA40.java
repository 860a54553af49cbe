/*
 * Schedules power on and off and sleeps or wakes the screen by sending permission-restricted
 * broadcasts. The scheduling methods put year, month, day, hour and minute arrays on one shared
 * intent with enable true, and both cancel methods resend it with enable false. The screen methods
 * create a new intent on each call.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Intent;
import android.util.Log;

import com.evvato.winallplayer.AppContext;

public class BoardQJA40 extends Board {

	public static final String SET_POWER_ON_OFF = "android.intent.action.gz.setpoweronoff";
	public static final String ACTION_WAKEUP = "android.action.adtv.wakeup";
	public static final String ACTION_SLEEP = "android.action.adtv.sleep";

	/**
	 * Extras outlive each call, so a later broadcast still carries any earlier timeon or timeoff
	 * array.
	 */
	private final Intent intent = new Intent(SET_POWER_ON_OFF);
	private int[] on, off;

	@Override
	public void cancelPowerOff() {
		intent.putExtra("enable", false);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
	}

	@Override
	public void cancelPowerOn() {
		Log.i(TAG, "cancelPowerOn: 取消定时开机");
		intent.putExtra("enable", false);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
	}

	@Override
	public void screenOff() {
		Log.i(TAG, "screenOff: 屏幕关闭");
		Intent intent = new Intent(ACTION_SLEEP);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
	}

	@Override
	public void screenOn() {
		Log.i(TAG, "screenOff: 屏幕开启");
		Intent intent = new Intent(ACTION_WAKEUP);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
	}

	@Override
	public void setPowerOff(int year, int month, int day, int hour, int minute) {
		Log.i(TAG, "setPowerOff: " + year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute);
		// The month arrives zero-based and is sent one-based.
		off = new int[] { year, month + 1, day, hour, minute };
		intent.putExtra("timeoff", off);
		intent.putExtra("enable", true);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
	}

	@Override
	public void setPowerOn(int year, int month, int day, int hour, int minute) {
		Log.i(TAG, "setPowerOn: " + year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute);
		// Unlike setPowerOff, the on time is sent one minute after the requested one: month 4 at
		// 8:30 goes out as month 5 at 8:31.
		on = new int[] { year, month + 1, day, hour, minute + 1 };
		intent.putExtra("timeon", on);
		intent.putExtra("enable", true);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
	}

}
