/*
 * Extends the default board with broadcast-based control of power scheduling, clock, brightness
 * and volume, plus a shell screenshot. The power methods reuse one intent that keeps its timeon
 * and timeoff extras across calls. They send it twice: once restricted to holders of the
 * permission, and once to any receiver. Screenshots run screencap first and fall back to the
 * parent's method.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.common.util.DebugLog;
import com.cynovia.control.ShellRunner;
import com.evvato.winallplayer.AppContext;

import java.util.Date;

public class BoardQT352 extends BoardDefault {

	public static final String SET_POWER_ON_OFF = "android.intent.action.setpoweronoff";

	private final Intent intent = new Intent(SET_POWER_ON_OFF);
	private int[] on, off;

	/**
	 * Writes a PNG of the screen to the inherited SCREENSHOT_PATH with the screencap shell
	 * command.
	 */
	public static void shot2() {
		ShellRunner.exec("screencap -p " + SCREENSHOT_PATH);
	}

	@Override
	public void cancelPowerOff() {
		DebugLog.debug("取消定时开关机");
		intent.putExtra("enable", false);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
		AppContext.getInstance().sendBroadcast(intent);
	}

	@Override
	public void cancelPowerOn() {
		intent.putExtra("enable", false);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
		AppContext.getInstance().sendBroadcast(intent);
	}

	@Override
	public Bitmap getScreenShot(int width, int height) {
		shot2();
		Bitmap bitmap = getBitmap(0);
		if (bitmap != null) {
			return bitmap;
		}
		return super.getScreenShot(width, height);
	}

	/**
	 * 时间参数放在 int 数组里，顺序：年、月、日、时、分、秒
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void rtcTimeUpdate(long time) {
		// Date's deprecated getters give years since 1900 and a zero-based month, so both are
		// corrected. A January time of 14:05:09 becomes month 1, hour 14, minute 5, second 9.
		Date d = new Date(time);
		Intent intent = new Intent("android.intent.action.qt.modifytime");
		int[] param = new int[] { d.getYear() + 1900, d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes(),
				d.getSeconds() };
		intent.putExtra("timeParameters", param);
		AppContext.getInstance().sendBroadcast(intent);
	}

	@Override
	public void setBrightness(int value) {
		// The 0-255 value is scaled and then truncated by the int cast: 128 gives 50.19, which is
		// sent as 50, and 255 gives 100.
		Intent intent = new Intent("android.intent.action.qt.setbrightness");

		// 0-255 换算为 0-100
		intent.putExtra("brightness", (int) (value / 255.0 * 100));
		AppContext.getInstance().sendBroadcast(intent);
	}

	@Override
	public void setPowerOff(int year, int month, int day, int hour, int minute) {
		off = new int[] { year, month + 1, day, hour, minute };
		intent.putExtra("timeoff", off);
		intent.putExtra("enable", true);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
		AppContext.getInstance().sendBroadcast(intent);
	}

	@Override
	public void setPowerOn(int year, int month, int day, int hour, int minute) {
		on = new int[] { year, month + 1, day, hour, minute };
		intent.putExtra("timeon", on);
		intent.putExtra("enable", true);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
		AppContext.getInstance().sendBroadcast(intent);
	}

	@Override
	public void setVolumeInTenMax(Context context, int volumeInTenMax) {
		// The value is passed on unscaled.
		Intent intent = new Intent("android.intent.action.qt.setvolume");
		intent.putExtra("volume", volumeInTenMax);
		AppContext.getInstance().sendBroadcast(intent);

	}

}
