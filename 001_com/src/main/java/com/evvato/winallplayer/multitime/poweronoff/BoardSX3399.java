/*
 * Controls one board through a mix of broadcasts, Settings.System keys and hidden platform calls.
 * Power scheduling writes year, one-based month, day, hour and minute arrays onto one shared
 * intent. The scheduling methods are synchronized, so changing the extras and sending the intent
 * happen together. Screen sleep and wake run the parent's method first and then add their own
 * broadcasts. Screenshots try a capture broadcast, then the parent's capture on one board, then a
 * reflective screenshot call.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.common.util.graphics.BitmapRotator;
import com.evvato.remote.RemoteHelper;
import com.evvato.winallplayer.AppContext;

import device.info.DeviceUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;

public class BoardSX3399 extends Board {

	/**
	 * Shared by the four scheduling methods. Its extras persist, so each broadcast carries every
	 * timeon and timeoff array set so far.
	 */
	private final Intent intent = new Intent("android.intent.action.gz.setpoweronoff");
	private int[] on, off;
	/**
	 * SX3399 截图 png 路径
	 */
	public static final String SCREEN_CAP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/screenshot.png";

	/**
	 * Returns null when any reflection step fails. A failed rotation lookup alone does not stop
	 * the capture; it leaves rotation at 0.
	 */
	private Bitmap getScreenBitmap(Context context) {
		int[] size = DeviceUtils.getScreenSize(context);
		int width = size[0];
		int height = size[1]; // 获取屏幕尺寸
		Log.i("333023===>", "SX3399--->生成截图 屏幕尺寸--->w: " + width + ", h: " + height);
		RemoteHelper.initWithTag("生成截图 屏幕尺寸" + width + " " + height);

		try {
			// API level 17 and below expose the static screenshot(int, int) on Surface, and later
			// levels on SurfaceControl. A missing class or method throws and ends in the outer
			// catch.
			String className = Build.VERSION.SDK_INT <= 17 ? "android.view.Surface" : "android.view.SurfaceControl";
			Class<?> clazz = Class.forName(className);
			Method methodScreenshot = clazz.getMethod("screenshot", int.class, int.class);

			RemoteHelper.initWithTag("生成截图 截图方法" + clazz.getName());
			Log.i("333023===>", "SX3399--->生成截图 截图方法" + clazz.getName());

			Bitmap localBitmap = null;
			int rotation = 0;
			// Kept in its own try so that a rotation failure still yields an unrotated screenshot
			// instead of null.
			try {
				rotation = getDisplayRotation(mContext);
				RemoteHelper.initWithTag("生成截图 旋转角度" + rotation);
				Log.i("333023===>", "SX3399--->生成截图 旋转角度" + rotation);
			} catch (Exception e) {
				RemoteHelper.initWithTag("生成截图 旋转角度 失败" + rotation);
				Log.i("333023===>", "SX3399--->生成截图 旋转角度 失败" + rotation + ";\nSX3288 e=" + e.toString());
			}
			if (height > width) {
				// The receiver is null because screenshot is static. The image is then turned by
				// the negated value from getDisplayRotation, for example -90 for 90.
				localBitmap = (Bitmap) methodScreenshot.invoke(null, width, height);
				RemoteHelper.initWithTag("截图h>w：" + (localBitmap == null ? 0 : 1));
				if (localBitmap != null) {
					localBitmap = BitmapRotator.rotate(localBitmap, -rotation);
				}
			} else {
				localBitmap = (Bitmap) methodScreenshot.invoke(null, width, height);
				RemoteHelper.initWithTag("截图w>h：" + (localBitmap == null ? 0 : 1));
				if (localBitmap != null) {
					localBitmap = BitmapRotator.rotate(localBitmap, -rotation);
				}
			}
			if (localBitmap != null) {
				RemoteHelper.initWithTag("截图成功  " + localBitmap.getWidth() + " " + localBitmap.getHeight());
				Log.i("333023===>", "SX3399--->截图成功, 宽：" + localBitmap.getWidth() + ", 高：" + localBitmap.getHeight());
			}
			return localBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			RemoteHelper.initWithTag("截图失败 ");
			Log.i("333023===>", "SX3399--->截图失败: " + e.getMessage());
		}
		return null;
	}

	private void log(String str) {
		Log.i(BoardSX3399.class.getSimpleName(), str);
	}

	@Override
	public synchronized void cancelPowerOff() {
		intent.putExtra("enable", false);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
		log("===>023===>cancelPowerOff===>BoardSX3399: " + Build.DEVICE);
		Log.e("SX3399:setPowerCancel", Build.DEVICE);
	}

	@Override
	public synchronized void cancelPowerOn() {
		intent.putExtra("enable", false);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
		log("===>023===>cancelPowerOn===>BoardSX3399: " + Build.DEVICE);
	}

	@Override
	public int getBrightness() {
		return Settings.System.getInt(mContext.getContentResolver(), "screen_brightness", -1);
	}

	@Override
	public int getRotate() {
		// Reads the sys_rotate key that setRotate writes, or -1 when it is absent.
		return Settings.System.getInt(mContext.getContentResolver(), "sys_rotate", -1);
	}

	@Override
	public Bitmap getScreenShot(int widthScale, int heightScale) {

		Bitmap bitmap ;
		Log.i(TAG, "------bitmap==null-------");

		Intent intent = new Intent("com.qmedia.adapter.receiver.screen_capture");
		intent.putExtra("screenPath", SCREENSHOT_PATH);
		AppContext.getInstance().sendBroadcast(intent);
		bitmap = getBitmap(0);

		if (bitmap != null) {
			return bitmap;
		}

		if ("rk30sdk".equals(Build.BOARD)) {
			Bitmap screenShot = super.getScreenShot(widthScale, heightScale, 2000);
			if (screenShot != null) {
				return screenShot;
			}
		}

		return getScreenBitmap(mContext);
	}

	public void openScreen() {
		Log.i("BoardSX3399", "openScreen()------开启屏幕------");
		PowerManager pm = (PowerManager) AppContext.getInstance().getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
		// keeps it on for a while after release. The immediate release means no lock stays held.
		PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
		mWakelock.acquire();
		mWakelock.release();
	}

	@Override
	public void powerOff() {
		// The parent's power off runs before the shutdown broadcast, which is sent without a
		// permission.
		super.powerOff();
		Intent intent = new Intent("android.intent.action.shutdown");
		AppContext.getInstance().sendBroadcast(intent);
	}

	@Override
	public void screenOff() {
		super.screenOff();
		// Only on API 25 does an extra permission-restricted broadcast go out; the sleep broadcast
		// below is sent at every level.
		if (Build.VERSION.SDK_INT == 25) {
			Intent intent = new Intent("lanxus.alarm.lvds.poweroff");
			AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
		}

		Intent intent = new Intent("android.action.adtv.sleep");
		AppContext.getInstance().sendBroadcast(intent);
	}

	@Override
	public void screenOn() {
		super.screenOn();
		if (Build.VERSION.SDK_INT == 25) {
			Intent intent = new Intent("lanxus.alarm.lvds.poweron");
			AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
		}

		Intent intent = new Intent("android.action.adtv.wakeup");
		AppContext.getInstance().sendBroadcast(intent);
	}

	@Override
	public void setBrightness(int value) {
		// Writing Settings.System needs the WRITE_SETTINGS permission. The value is stored as
		// given, with no range check.
		Settings.System.putInt(mContext.getContentResolver(), "screen_brightness", value);
	}

	@Override
	public synchronized void setPowerOff(int year, int month, int day, int hour, int minute) {
		off = new int[] { year, month + 1, day, hour, minute };
		intent.putExtra("timeoff", off);
		intent.putExtra("enable", true);
		// Unlike setPowerOn and the cancels, this broadcast is sent without the receiver
		// permission.
		AppContext.getInstance().sendBroadcast(intent);
		log("===>023===>setPowerOff===>BoardSX3399: " + Build.DEVICE + " " + Arrays.toString(off));
		Log.e("SX3399:setPowerOff", Build.DEVICE + " " + Arrays.toString(off));
	}

	@Override
	public void setPowerOffAndOn(Date onDate, Date offDate) {
		// Only logs; both dates are ignored, so scheduling on this board goes through setPowerOff
		// and setPowerOn.
		Log.i("000023===>", "BoardSX3399--->setPowerOffAndOn");
	}

	@Override
	public synchronized void setPowerOn(int year, int month, int day, int hour, int minute) {
		on = new int[] { year, month + 1, day, hour, minute };
		intent.putExtra("timeon", on);
		intent.putExtra("enable", true);
		AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
		log("===>023===>setPowerOn===>BoardSX3399: " + Build.DEVICE + " " + Arrays.toString(on));
		Log.e("SX3399:setPowerOn", Build.DEVICE + " " + Arrays.toString(on));
	}

	@Override
	public void setRotate(int value) {
		Settings.System.putInt(mContext.getContentResolver(), "sys_rotate", value);
	}

	public void sleepScreen() {
		Log.i("BoardSX3399", "sleepScreen()------关闭屏幕------");
		PowerManager pm = (PowerManager) AppContext.getInstance().getSystemService(Context.POWER_SERVICE);
	}
}
