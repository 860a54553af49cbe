/*
 * Programs a scheduled power-on and power-off through a broadcast intent that carries each time as
 * an int array [year, month 1–12, day, hour, minute], or turns the schedule off with enable set to
 * false. set(Date, Date) converts the dates to those arrays and passes them on with the
 * application context. set(Context, int[], int[]) checks the arrays, fills the extras and decides
 * whether to send.
 */
package com.evvato.winallplayer.multitime;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvato.winallplayer.AppContext;

import java.util.Date;

public class ShiXinOnOff {

	/** 关闭定时开关机 */
	public static void cancel(Context context) {
		final String ACTION_SET_POWER_ON_OFF = "android.intent.action.gz.setpoweronoff"; //广州型号
		final String EXTRA_NAME_ENABLE = "enable";

        Intent intent = new Intent(); 
        intent.setAction(ACTION_SET_POWER_ON_OFF);  
        intent.putExtra(EXTRA_NAME_ENABLE, false);  
        context.sendBroadcast(intent, "com.permission.MyBroadcast");  
	}

	private static void log (String msg) {
		Log.i("ShiXinOnOff", msg);
	}

	/**
	 * 
	 * @param timeon [年, 月, 日, 时, 分]
	 * @param timeoff [年, 月, 日, 时, 分]
	 */
	public static void set(Context context, int[]timeon, int[]timeoff) {
		final String ACTION_SET_POWER_ON_OFF = "android.intent.action.gz.setpoweronoff"; 	// 广州机型
		final String EXTRA_NAME_ENABLE = "enable";
		final String EXTRA_NAME_TIME_ON = "timeon";
		final String EXTRA_NAME_TIME_OFF = "timeoff";

		log(">>>set() ");
		
		String onTime = "开机时间: ";
		if(null == timeon){
			onTime += "空" ;
		}else{
			onTime += timeon.toString();
		}
		log(onTime);
		
		String offTime = "关机时间: ";
		if(null == timeoff){
			offTime += "空" ;
		}else{
			offTime += timeoff.toString();
		}
		log(offTime);
		
		
		Intent intent = new Intent(ACTION_SET_POWER_ON_OFF);
		
		boolean onIsVaild = false;
		boolean offIsVaild = false;
		
		// An on array counts only when it is non-null with exactly five entries; otherwise the
		// fixed array below is sent in its place and onIsVaild stays false.
		if(null != timeon && timeon.length == 5){
			intent.putExtra(EXTRA_NAME_TIME_ON, timeon);
			onIsVaild = true;
			String strON = "设置开机时间: " +  timeon[0] +"/"+timeon[1] +"/"+timeon[2]  +"  "+timeon[3] +":"+timeon[4]
					+"\n";
			log(strON);
		}else{
			log("定时开机格式错误,设置一个永远的开机时间");
			intent.putExtra(EXTRA_NAME_TIME_ON, new int[]{9999,1,1,1,1});
		}
		
		// An invalid off array leaves the off extra out altogether.
		if(null != timeoff && timeoff.length == 5){
			offIsVaild = true;
			//正常关机得有关机时间
			intent.putExtra(EXTRA_NAME_TIME_OFF, timeoff);
			
			String strOff = "设置关机时间: " +timeoff[0] +"/"+timeoff[1] +"/"+timeoff[2]  +"  "+timeoff[3] +":"+timeoff[4]
					+"\n";
			log(strOff);
		}else{
			offIsVaild = false;
			log("定时关机格式错误");
		}
		

		// The intent is broadcast only if at least one array was valid. For example, a null on
		// array with a valid off array still sends, carrying the fixed on array; if both are
		// invalid, nothing is sent.
		if(onIsVaild || offIsVaild){
			intent.putExtra(EXTRA_NAME_ENABLE, true);
			context.sendBroadcast(intent, "com.permission.MyBroadcast");  

		}
	}

	/**
	 * 定时开关机
	 */
	public static void set(Date on, Date off) {

		log("test shixinOnOff 141212>>>");
		int[] onTime = null;
		int[] offTime = null;

		if (on != null) {
			// getYear counts years since 1900 and getMonth is zero-based, so March becomes 3 here.
			onTime = new int[] { on.getYear() + 1900, on.getMonth() + 1, on.getDate(), on.getHours(), on.getMinutes() };
		}

		if (off != null) {
			offTime = new int[] { off.getYear() + 1900, off.getMonth() + 1, off.getDate(), off.getHours(), off.getMinutes() };
		}
		ShiXinOnOff.set(AppContext.getInstance(), onTime, offTime);

	}

	private void toast (String msg) {
	}
	
}
