/*
 * Schedules a timed power-off and a later power-on by sending relative hour and minute spans to a
 * device through posix open and write. set turns two spans into hour and minute bytes: the delay
 * from now to the next shutdown, and the delay from that shutdown to the next power-on.
 * enablePowerManager writes these as two-byte flag and value pairs, then writes the enable flag.
 * Every method opens and closes its own descriptor, so nothing is kept between calls.
 */
package com.evvato.winallplayer.multitime;

import android.util.Log;

import com.xboot.stdcall.posix;

import java.util.Date;

public class XingjiOnOff {
	public static final int MINI_MINUTE_SPAN = 3;
	
	/**
	 * Each write sends a two-byte array holding one of these flags followed by its value; the
	 * enable flag is paired with VALUE_ENABLE.
	 */
	private static final byte FLAG_ON_HOUR = 0x11;
	private static final byte FLAG_ON_MINUTE = 0x12;
	private static final byte FLAG_OFF_HOUR = 0x21;
	private static final byte FLAG_OFF_MINUTE = 0x22;
	private static final byte FLAG_WHETHER_ENABLE = 0x31;
	private static final byte VALUE_DISABLE = 0;
	private static final byte VALUE_ENABLE = 3;
	
	
	public static final String TAG = "";
	private static void log(String msg){
		Log.i(TAG, msg);
	}
	public static void cancel(){
		disablePowerManager();
	}
    /**
     * Returns false if the open fails; otherwise writes an empty array, closes the descriptor and
     * returns whether the write result was non-negative.
     */
    private static boolean disablePowerManager() { 
    	boolean success = false;
        int fd = -1;
        fd = posix.open("", 3, 0666);
        log("posix.open handle:"+fd);
		if (fd< 0) {
			Log.e(TAG, "posix.open /dev/McuCom failed!");
            return success;
       }
		byte[] buff = new byte[] {};
		int res = posix.write(fd, buff);
		log("disablePowerManager resultFlag:"+res);
		if (res< 0) {
			Log.e(TAG, "disablePowerManager failed!");
		} 
					
       posix.close(fd);
       return  (res >= 0);
    }
    /**
     * The four time fields go out in a fixed order over one descriptor, reusing one buffer. The
     * first failed write closes the descriptor and returns false, so later fields and the enable
     * flag are not sent. The returned value reflects only the final enable write.
     */
    private static boolean enablePowerManager(byte onHour, byte onMinute, byte offHour, byte offMinute) { 
    	boolean success = false; 
        int fd = -1;
        fd = posix.open("", 3, 0666);
        log("enablePowerManager handle:"+fd);
		if (fd< 0) {
			Log.e(TAG, "posix.open /dev/McuCom failed!");
            return success;
       }
		byte[] buff = new byte[] {0,0};
		buff[0] = FLAG_ON_HOUR;
		buff[1] = onHour;
		int res = posix.write(fd, buff);
		log("posix.write resultFlag:"+res);
		if (res< 0) {
			Log.e(TAG, "Set  onHour failed!");
           	posix.close(fd);
           return success;
		} 
		
		buff[0] = FLAG_ON_MINUTE;
		buff[1] = onMinute;
		res = posix.write(fd, buff);
		if (res< 0) {
			Log.e(TAG, "Set  onMinute failed!");
           	posix.close(fd);
           return success;
		} 
		
		buff[0] = FLAG_OFF_HOUR;
		buff[1] = offHour;
		res = posix.write(fd, buff);
		if (res< 0) {
			Log.e(TAG, "Set  offHour failed!");
           	posix.close(fd);
           return success;
		} 
		

		buff[0] = FLAG_OFF_MINUTE;
		buff[1] = offMinute;
		res = posix.write(fd, buff);
		if (res< 0) {
			Log.e(TAG, "Set  offMinute failed!");
           	posix.close(fd);
           return success;
		} 
		
		//开启
		buff[0] = FLAG_WHETHER_ENABLE;
		buff[1] = VALUE_ENABLE;
		res = posix.write(fd, buff);
		if (res< 0) {
			Log.e(TAG, "enablePowerManager failed!");
		} 
				
       posix.close(fd);
       return  (res >= 0);
    }


    /**
     * Without nextItem nothing is written. Example: nextItem 2 h 30 min from now and currentItem 8
     * h after nextItem give off 2:30 and on 8:0. With no currentItem the on fields are -1, which
     * is the byte 0xFF.
     */
    public static void set(Date currentItem, Date nextItem) {
		if(nextItem==null){
			log("没有下一个关机事项,无需进行操作");
			return;
		}
		Date now=new Date();
		byte[] offHandM = fromMilliSecondsToHourAndMinute(nextItem.getTime() - now.getTime());
		byte offHour= offHandM[0];
		byte offMinute=offHandM[1];

		byte onHour;
		byte onMinute;

		if(currentItem==null){
			log("没有下一个开机事项,无需添加");
			onHour= -1;
			onMinute= -1;
		}else{
			byte[] onHandM = fromMilliSecondsToHourAndMinute(currentItem.getTime()-nextItem.getTime());
			onHour= onHandM[0];
			onMinute= onHandM[1];
		}
		log("执行星际主板多时段开关机: 关机时间"+offHour+"."+offMinute+""+onHour+"."+onMinute);
		enablePowerManager(onHour, onMinute, offHour, offMinute);

	}
	/**
	 * Truncates to whole seconds, then takes the total hours and the minutes left over, dropping
	 * any seconds. For example, 9,000,000 ms is 9000 s, which gives hour 2 and minute 30. The byte
	 * cast keeps only the low eight bits, so spans of 128 hours or more do not come through
	 * unchanged.
	 */
	public static byte[] fromMilliSecondsToHourAndMinute(long span) {
		span /=1000;
		long hour = span /(3600);
		long minute = span / 60%60;
		return new byte[] {(byte) hour,(byte) minute};
	}
}
