/*
 * Programs a scheduled power-on and power-off by broadcasting an intent that carries both times as
 * int arrays [year, month 1–12, day, hour, minute]. cancel sends the same action with enable set
 * to false. shutDown builds a pair that powers off a minute from now and powers on again at the
 * next 06:00.
 */
package com.evvato.winallplayer.multitime;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvato.winallplayer.AppContext;

import java.util.Date;

public class Power3188 {
	
	private static String ACTION_SET_POWER_ON_OFF = "android.56iq.intent.action.setpoweronoff"; 		//3188
	/**
	 * Captured once when the class loads; set broadcasts through this field.
	 */
	static Context context =  AppContext.getInstance();
	private static String EXTRA_NAME_ENABLE = "enable";
	private static String EXTRA_NAME_TIME_ON = "timeon";
	private static String EXTRA_NAME_TIME_OFF = "timeoff";

	
	/** 关闭定时开关机 */
	public static void cancel(Context context) {  
        Intent intent = new Intent();  
        intent.setAction(ACTION_SET_POWER_ON_OFF);  
        intent.putExtra(EXTRA_NAME_ENABLE, false);  
        context.sendBroadcast(intent, "com.permission.MyBroadcast");  
	}

	private static void log (String msg) {
		Log.i("Power3188-->", msg);
	}

	/**
	 * 
	 * @param onDate 开机时间 [年, 月, 日, 时, 分]
	 * @param offDate 关机时间 [年, 月, 日, 时, 分]
	 */
	public static void set(Date onDate, Date offDate) {
		String msg = "";
		// Both times are required; if either is null, only the log line is written and nothing is
		// broadcast.
		if (onDate == null || offDate == null) {
			msg = "开关机事项没有成对出现,取消";

		} else {

			// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and the +1.
			int[] on = {onDate.getYear() + 1900, onDate.getMonth() + 1, onDate.getDate(), onDate.getHours(), onDate.getMinutes()};
			int[] off = {offDate.getYear() + 1900, offDate.getMonth() + 1, offDate.getDate(), offDate.getHours(), offDate.getMinutes()};

			Intent intent = new Intent();
			intent.setAction(ACTION_SET_POWER_ON_OFF);
			intent.putExtra(EXTRA_NAME_TIME_ON, on);
			intent.putExtra(EXTRA_NAME_TIME_OFF, off);
			intent.putExtra(EXTRA_NAME_ENABLE, true);
			context.sendBroadcast(intent, "com.permission.MyBroadcast");

			msg = "执行关机时间: " + off[0] + "," + off[1] + "," + off[2]
					+ "," + off[3] + "," + off[4];
			log(msg);
			msg = "执行开机时间: " + on[0] + "," + on[1] + "," + on[2] + ","
					+ on[3] + "," + on[4];
			log(msg);

			msg = "开关机广播已发送";

		}
		log(msg);
	}
	
	
	/** 立即关机 */
	public static void shutDown (Context context) {
		Date offTime = new  Date();
		Date onTime = new Date();
		onTime.setHours(6);
		onTime.setMinutes(0);
		
		//如果现在是6点以后 6点改成明天
		if(offTime.after(onTime)){
			// Example: at 14:20 the pair is off at 14:21 today and on at 06:00 tomorrow; at 05:30
			// it is off at 05:31 and on at 06:00 today. Date normalises overflow, so day 31 + 1 or
			// minute 59 + 1 rolls into the next month or hour.
			onTime.setDate(onTime.getDate()+1);
		}
		
		offTime.setMinutes(offTime.getMinutes()+1);
		
		set(onTime, offTime);
	}
	
}
