/*
 * Routes a power schedule to a board call chosen by Build.DEVICE. One device name goes to
 * Power3188's broadcast, three others go to the board's combined setPowerOffAndOn, and any other
 * device gets separate setPowerOff and setPowerOn calls. startTime is the power-on time and
 * endTime the power-off time, as MtPower passes them.
 */
package com.evvato.winallplayer.multitime;

import android.os.Build;
import android.util.Log;

import com.evvato.winallplayer.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PowerCall
{
	public static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void cancel () {
		AppContext.getBoard().cancelPowerOff();
	}

	/**
	 * 根据主板类型设置定时开关机
	 */
	public static void set(Date startTime, Date endTime)
	{
		if (android.os.Build.DEVICE.equals("rk30sdk"))
		{//事信3188

			Power3188.set(startTime, endTime);

		}
		else if (android.os.Build.DEVICE.equals("56iqDS")){//事信S900/T7
			AppContext.getBoard().setPowerOffAndOn(startTime, endTime);
		}
		else if (android.os.Build.DEVICE.equals("rk3288")){//RK3288
			AppContext.getBoard().setPowerOffAndOn(startTime, endTime);
		}
		else if (android.os.Build.DEVICE.equals("sugar-adtv")){//Shout sugar-Ad
			AppContext.getBoard().setPowerOffAndOn(startTime, endTime);
		}
		else
		{
			Log.i("023===>","PowerCall--->以上都不符合");

			// SDK 26 及以上: 只有开机或只有关机时间时，补齐另一个时间
			if (android.os.Build.VERSION.SDK_INT >= 26) {
				// Example: an on time of 08:00 alone gives an off time of 07:55, and an off time
				// of 22:00 alone gives an on time of 22:05. Below API 26 a missing time stays
				// null.
				if (endTime == null && startTime != null) {
					endTime = new Date(startTime.getTime() - 1000 * 60 * 5);
				} else if (endTime != null && startTime == null) {
					startTime = new Date(endTime.getTime() + 1000 * 60 * 5);
				}
			}

			// setPowerOff skips a null time, while setPowerOn replaces it with the latest Date. So
			// with only an off time below API 26, the board still gets an on time far in the
			// future.
			PowerCall.setPowerOff(endTime);
			PowerCall.setPowerOn(startTime);

			Log.e("PowerCall 开关机", "now:" + df.format(new Date()) + " On:" + (startTime == null ? "null" : df.format(startTime)) +" Off:" + (endTime == null ? "null" : df.format(endTime)));

		}
	}

	/**
	 * 设置主板的定时关机时间
	 *
	 * @param stopTime
	 *            关机时间
	 */
	private static void setPowerOff(Date stopTime)
	{
		if (stopTime == null)
			return;

		// 定时关机
		Calendar cal = Calendar.getInstance();
		cal.setTime(stopTime);
		int   year   =   cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March is passed as 2, unlike the 1–12 month that
		// Power3188 sends.
		int   month   =   cal.get(Calendar.MONTH);
		int   day   =   cal.get(Calendar.DAY_OF_MONTH);
		int   hour_of_day   =   cal.get(Calendar.HOUR_OF_DAY);
		int   minute   =   cal.get(Calendar.MINUTE);

        AppContext.getBoard().setPowerOff(year
                , month
                , day
                , hour_of_day
                , minute);
	}

	/**
	 * 设置主板的定时开机时间
	 *
	 * @param startTime
	 *            开机时间，为空时使用最大时间
	 */
	private static void setPowerOn(Date startTime)
	{
		if (startTime == null)
			startTime = new Date(Long.MAX_VALUE);

		//  定时开机
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		int   year   =   cal.get(Calendar.YEAR);
		int   month   =   cal.get(Calendar.MONTH);
		int   day   =   cal.get(Calendar.DAY_OF_MONTH);
		int   hour_of_day   =   cal.get(Calendar.HOUR_OF_DAY);
		int   minute   =   cal.get(Calendar.MINUTE);

        AppContext.getBoard().setPowerOn(year
                , month
                , day
                , hour_of_day
                , minute);

	}
}
