/*
 * Schedules a timed power-off and a later power-on by handing both times and an enable value to
 * posix.poweronoff in a single call. set derives the off span from now to nextItem and the on span
 * from nextItem to currentItem. It rounds leftover seconds up to a whole minute and passes the
 * result through enablePowerManager to setPowerOnOff. cancelUseSet uses the same call with every
 * time set to 0xFF and the disable value.
 */
package com.evvato.winallplayer.multitime;

import android.util.Log;

import com.xboot.stdcall.posix;

import java.util.Date;

public class XingjiOnOff920 {
	public static final int MINI_MINUTE_SPAN = 3;
	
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
     * setPowerOnOff logs 3 as arming the schedule and 0 as cancelling it; any other value is
     * logged and still passed on to the device.
     */
    public  static final byte VALUE_ONOFF_DISABLE = 0;
    public static final byte VALUE_ONOFF_ENABLE = 3;
	/**
	 * Returns true whatever happened, because the result of setPowerOnOff is not checked.
	 */
	private static boolean enablePowerManager(byte onHour, byte onMinute, byte offHour, byte offMinute) { 
    	setPowerOnOff(onHour, onMinute, offHour, offMinute, VALUE_ONOFF_ENABLE);
		return true;
    }
	
	/**
	 * Leftover seconds round the minute up. For example, 9,030,000 ms is 9030 s: hour 2, minute
	 * 30, and the 30 s remainder makes the minute 31.
	 */
	public static byte[] fromMilliSecondsToHourAndMinute(long span) {
		span /=1000;
		long hour = span /(3600);
		long minute = span / 60%60;
		if (span % 60 != 0) {
			minute++;
		}
		return new byte[] {(byte) hour,(byte) minute};
	}

    public static void set(Date currentItem, Date nextItem) {
		if(nextItem==null){
			log("没有下一个关机事项,无需进行操作");
			return;
		}

		Date now=new Date();
		byte[] offHandM = fromMilliSecondsToHourAndMinute(nextItem.getTime() - now.getTime());
		byte offHour= offHandM[0];
		byte offMinute=offHandM[1];

		// onHour is an int so that the literal 0xF0 (240) can be assigned without a cast; it
		// becomes the byte -16 only when it is cast for enablePowerManager.
		int onHour;
		byte onMinute;

		// With no power-on date, hour 0xF0 and minute 0 are sent in place of a computed on time.
		if(currentItem==null){
			log("没有下一个开机事项,设置为最大值");
			onHour= 0xF0;
			onMinute= 0;
		}else{
			byte[] onHandM = fromMilliSecondsToHourAndMinute(currentItem.getTime()-nextItem.getTime());
			onHour= onHandM[0];
			onMinute= onHandM[1];
		}
		log("执行星际主板多时段开关机: 关机时间"+offHour+"."+offMinute+""+onHour+"."+onMinute);
		enablePowerManager((byte) onHour, onMinute, offHour, offMinute);

	}


    /**
     * Opens the device and, if that succeeds, sends the whole schedule in one poweronoff call,
     * where 0 means success and anything else is logged as a failure. It returns 0 on every path,
     * so callers cannot tell an open or command failure from success; the outcome shows only in
     * the log.
     */
    static int setPowerOnOff(byte onHour, byte onMinute, byte offHour,byte offMinute, byte enable) {
        log("调用星际0920开关机接口");
        if(VALUE_ONOFF_ENABLE==enable){
            log(">>>setPowerOnOff "+offHour+""+offMinute+""+onHour+""+onMinute+"");
        }else if(enable==VALUE_ONOFF_DISABLE){
            log("");
        }else{
            log("enable值为: "+enable);
            log(">>>setPowerOnOff "+offHour+""+offMinute+""+onHour+""+onMinute+"");
        }

        int fd = -1;
        fd = posix.open("", 3, 0666);
        if (fd < 0) {
            if(VALUE_ONOFF_ENABLE == enable){
                log ("开启定时开关机-打开节点失败");
            }else if(enable==VALUE_ONOFF_DISABLE){
                log ("取消定时开关机-打开节点失败");
            }
        }else{
            // The arguments go in this order: on hour, on minute, off hour, off minute, enable
            // value, then the descriptor.
            int res =  posix.poweronoff(onHour, onMinute, offHour, offMinute, enable, fd);
            log("posix.poweronoff("+onHour+", "+onMinute+", "+offHour+", "+offMinute+", "+enable+", "+fd);
            log("上句代码中,前四个参数为开机时间,关机时间");
            if(0 !=res){
                if(VALUE_ONOFF_ENABLE == enable){
                    log ("开启定时开关机-设置命令失败！");
                }else if(enable==VALUE_ONOFF_DISABLE){
                    log ("关闭定时开关机-设置命令失败！");
                }
            }else{
                if(VALUE_ONOFF_ENABLE == enable){
                    log ("调用主板开关机接口成功, 已设置开关机项目  (执行返回值为"+res+")");
                }else if(enable==VALUE_ONOFF_DISABLE){
                    log ("调用主板开关机接口成功, 已取消开关机项目  (执行返回值为"+res+")");
                }
            }
        }
        posix.close(fd);
        return 0;
    }

	/**
	 * Clears the schedule by sending 0xFF for all four times together with VALUE_ONOFF_DISABLE.
	 */
	public static void cancelUseSet(){
		log(">>>cancelUseSet 取消星际多时段开关机");
		setPowerOnOff((byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,VALUE_ONOFF_DISABLE);
	}
}
