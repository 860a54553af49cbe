/*
 * Schedules power on and off and sleeps or wakes the screen only by sending broadcasts limited to
 * receivers holding the permission string. setPowerOn and setPowerOff put a five-element year,
 * month, day, hour, minute array on one shared intent with enable true. The cancel methods resend
 * that same intent with enable false. The screen methods build a new intent on each call.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Intent;
import android.util.Log;

import com.evvato.winallplayer.AppContext;

public class BoardMSTAR358 extends Board {

	public static final String SET_POWER_ON_OFF = "android.intent.action.gz.setpoweronoff";
	public static final String ACTION_WAKEUP = "android.action.adtv.wakeup";
	public static final String ACTION_SLEEP = "android.action.adtv.sleep";

	/**
	 * Extras persist on this intent between calls, so after setPowerOff and setPowerOn one
	 * broadcast carries both timeoff and timeon, and a cancel still carries them with enable
	 * false.
	 */
	private final Intent intent = new Intent(SET_POWER_ON_OFF);
	private int[] on, off;

	@Override
	public void cancelPowerOff() {
		Log.i(TAG, "cancelPowerOff: 取消定时开关机");
		intent.putExtra("enable", false);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
	}

	@Override
	public void cancelPowerOn() {
		Log.i(TAG, "cancelPowerOn: 取消定时开关机");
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
		// The month arrives zero-based: 0 is logged and sent as 1.
		off = new int[] { year, month + 1, day, hour, minute };
		intent.putExtra("timeoff", off);
		intent.putExtra("enable", true);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
	}

	@Override
	public void setPowerOn(int year, int month, int day, int hour, int minute) {
		Log.i(TAG, "setPowerOn: " + year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute);
		on = new int[] { year, month + 1, day, hour, minute };
		intent.putExtra("timeon", on);
		intent.putExtra("enable", true);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
	}

}
