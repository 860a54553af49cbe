/*
 * Schedules power cycles on this board by sending explicit broadcasts to the com.xm.time_switch
 * receiver, with on and off times as int arrays of year, 1-based month, day, hour and minute.
 * setPowerOn and setPowerOff only store arrays; setPowerOffAndOn fills both from Dates,
 * substituting a next-day power-on or a year-9999 power-off when one side is missing, and then
 * sendPower broadcasts them. Shutdown, reboot, RTC updates and screenshots go through the service
 * from AppContext, screen sleep and wake through plain broadcasts. Static helpers read and write
 * system properties by reflection and the RTC wake alarm through sysfs.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import com.evvato.winallplayer.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class BoradHJS3288 extends Board {
        /**
         * Arrays last stored by the setters or setPowerOffAndOn; sendPower reads both, so each
         * must be set before it runs.
         */
        private int[] off;
        private int[] on;

        @Deprecated
        private int[] getArray(Date date){
                Calendar c=Calendar.getInstance();
                c.setTime(date);
                // Same conversion as the two-argument version, without the 50-second shift.
                return new int[]{c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE)};
        }
        /**
         * 将Date转换成数组
         *
         * @param addSeconds 是否加50秒
         */
        private int[] getArray(Date date,boolean addSeconds){
                Calendar h = Calendar.getInstance();
                // Adding 50 seconds moves the minute forward only when the date's seconds are 10
                // or more: 07:59:30 becomes 08:00:20, giving hour 8 and minute 0, while 07:59:00
                // becomes 07:59:50 and keeps minute 59.
                if(addSeconds){
                        h.setTime(new Date(date.getTime()+50*1000));// 加50秒
                }else {
                        h.setTime(date);
                }
                // Five elements, unlike the six-element arrays setPowerOn and setPowerOff build
                // with a trailing 0 for seconds.
                return new int[]{h.get(Calendar.YEAR),h.get(Calendar.MONTH)+1,h.get(Calendar.DAY_OF_MONTH),h.get(Calendar.HOUR_OF_DAY),h.get(Calendar.MINUTE)};
        }




    public static String getPersistSysTest() {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        InputStream is = null;
        String ret = "";
        try {
            // Runs the getprop shell command and joins its output lines; an IOException leaves the
            // result empty, and trim drops the final newline.
            proc = runtime.exec("getprop persist.sys.test");
            is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder sb = new StringBuilder("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            ret = sb.toString().trim();
            Log.i("persist.sys.test", ret);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static String getValueFromProp(String key) {
        String value = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            // Any failure, including a missing SystemProperties class, is swallowed and the empty
            // default is returned.
            value = (String) get.invoke(clz, key);
        } catch (Exception e) {

        }
        return value;
    }

    public static String getdfValueFromProp(String key, String df) {
        String value = df;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(clz, key);
        } catch (Exception e) {
            return value;
        }

        // df is returned both when reflection fails and when the property reads back empty.
        if ("".equals(value)) {
            value = df;
        }
        return value;

    }

    private void log(String msg){
        Log.i(BoradHJS3288.class.getSimpleName(),msg);
    }
        private void sendOnOffBroadcast() {
        }


    /**
     * 发送开关机时间广播
     */
    private void sendPower() {
        // Called only from setPowerOffAndOn, whose branches set both on and off before this point
        // is reached.
        log("关机时间:"+ off[0]+"-"+off[1]+"-"+off[2]+" "+off[3]+":"+off[4]);
        log("开机时间:"+ on[0]+"-"+on[1]+"-"+on[2]+" "+ on[3]+":"+ on[4]);
        setPowerOnOff(on,off);
    }

    public static void setValueToProp(String key, String value) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method set = clz.getDeclaredMethod("set", String.class, String.class);
            // Failures are only printed, so callers cannot tell whether the property was written.
            set.invoke(clz, key, value);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setWakeAlarm(String alarmtime) {
        FileOutputStream fos = null;
        File alarmFile = new File("/sys/class/rtc/rtc0/wakealarm");
        // Does nothing when the sysfs file is missing or not writable; write errors are printed
        // and the stream is still closed.
        if (alarmFile.exists()) {
            try {
                if (alarmFile.canWrite()) {
                    fos = new FileOutputStream(alarmFile);
                    fos.write(alarmtime.getBytes());
                    fos.flush();
                    // 相当于 echo <时间> > /sys/class/rtc/rtc0/wakealarm
                    Log.i("BoradHJS3288", "setWakeAlarm--alarmtime=" + alarmtime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void cancelPowerOff() {
        log("取消定时开关机");
        // Clears both schedules, as cancelPowerOn does, through one broadcast.
        clearPowerOnOffTime();
    }



    @Override
    public void cancelPowerOn() {
        clearPowerOnOffTime();
    }

    public void clearPowerOnOffTime() {
        Intent intent = new Intent("android.intent.ClearOnOffTime");
        // The explicit component means only that receiver gets the broadcast, and no permission is
        // demanded of it.
        ComponentName cn = new ComponentName("com.xm.time_switch", "com.xm.time_switch.XMReceiver");
        intent.setComponent(cn);
        mContext.sendBroadcast(intent);
    }

    @Override
    public int getBrightness() {
       int b = Settings.System.getInt(mContext.getContentResolver(), "screen_brightness", -1);
       // The value is read as setBrightness stored it; a missing setting gives -1.
       return b; // 3288 max is 255,
    }

    public String getLastestPowerOffTime() {
        // These property getters return the stored text, or an empty string when the property is
        // unset or cannot be read.
        return getValueFromProp("persist.sys.powerofftimeper");
    }

    public String getLastestPowerOnTime() {
        return getValueFromProp("persist.sys.powerontimeper");
    }

    public String getPowerOffTime() {
        return getValueFromProp("persist.sys.powerofftime");
    }

    //开关机模式
    public String getPowerOnMode() {
        return getdfValueFromProp("persist.sys.poweronmode", "0");
    }

    public String getPowerOnTime() {
        return getValueFromProp("persist.sys.powerontime");
    }



    @Override
    public int getRotate() {
       // Reads rotation from the display through Board's helper, not from the sys_rotate setting
       // that setRotate writes.
       return Board.getDisplayRotation(mContext);
    }

    @Override
    public Bitmap getScreenShot(int width, int height) {
        Bitmap mScreenBitmap=null;
        try {

            // Any exception, including one from a null service, is caught and yields a null
            // bitmap.
            mScreenBitmap= AppContext.getService().getScreenshot();

            if(mScreenBitmap==null){
                Log.i(TAG, "------bitmap==null-------");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return mScreenBitmap;
    }

    @Override
    public void powerOff() {
        Log.i("Borad_HJS3288", "关机-------------");
        // Skipped when the service is absent; exceptions thrown by it are dropped, so a failed
        // shutdown is silent.
        if(AppContext.getService()!=null){
            try {
                AppContext.getService().shutdown();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void reboot() {
        Log.i(TAG, "------重启-------");
        if(AppContext.getService()!=null){
            try {
                AppContext.getService().reboot();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void rtcTimeUpdate(long time) {
        if(AppContext.getService()!=null){
            try {
                AppContext.getService().setRtcTime(time);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void screenOff() {
        Log.i(TAG, "------关闭屏幕-------");
        Intent mIntent=new Intent("android.action.adtv.sleep");
        AppContext.getInstance().sendBroadcast(mIntent);

    }

    @Override
    public void screenOn() {
        Log.i(TAG, "------开启屏幕-------");
        Intent mIntent=new Intent("android.action.adtv.wakeup");
        AppContext.getInstance().sendBroadcast(mIntent);
    }

    @Override
    public void setBrightness(int value) {
        // Only the upper bound is clamped, e.g. 300 becomes 255; negative values are written
        // unchanged.
        if(value>255){
            value=255;
        }

        Settings.System.putInt(mContext.getContentResolver(), "screen_brightness",value);
    }

    @Override
    public void setPowerOff(int year, int month, int day, int hour, int min) {
        // Only stores the array; nothing is sent until setPowerOffAndOn calls sendPower, and that
        // method overwrites it first.
        off = new int[]{year,month+1,day,hour,min,0};
    }

    @Override
    public void setPowerOffAndOn(Date powerOn, Date powerOff) {

        // The null cases are tested by separate ifs whose conditions cannot overlap, so exactly
        // one branch applies before sendPower.
        if(powerOn==null&&powerOff==null){
            log("没有定时开关机项作取消处理");
            clearPowerOnOffTime();
            return ;
        }

        if(powerOn==null){
            log("只有关机项，关机项正常设置,开机项设置为第二天开机");
            off = getArray(powerOff,false);
            // 第二天同一时间
            on = getArray(new Date(powerOff.getTime()+86400000),true);
        }

        if(powerOn!=null&&powerOff!=null){
            log("开关机项都存在,正常设置开关机项");
            off = getArray(powerOff,false);
            on = getArray(powerOn,true);
        }

        if(powerOn!=null&&powerOff==null){
            log("只有开机项，设置一个很大的关机项(即代表永远不关机)，开机项正常设置");
            // 年，月，日，时，分
            off =new int[]{9999,1,1,1,1};
            on = getArray(powerOn,true);
        }
        sendPower();
    }

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
        on =new int[]{year,month+1,day,hour,minute,0};
    }

    public void setPowerOnOff(int[] timeon, int[] timeoff) {
        Intent poweronIntent = new Intent("android.intent.action.setpoweronoff");
        ComponentName cn = new ComponentName("com.xm.time_switch", "com.xm.time_switch.XMReceiver");
        poweronIntent.setComponent(cn);
        // Both arrays go as int[] extras with enable true; cancelling uses the separate action in
        // clearPowerOnOffTime.
        poweronIntent.putExtra("timeon", timeon);
        poweronIntent.putExtra("timeoff", timeoff);
        poweronIntent.putExtra("enable",true); // 是否启用本次设置的定时开关机
        mContext.sendBroadcast(poweronIntent);
        Log.d("XMPowerOnOffManager", "poweron:" + Arrays.toString(timeon) + "/ poweroff:" + Arrays.toString(timeoff));
    }

    public void setPowermode(String value, int updateLastMode) {
        // The same value goes to both the current and last mode properties, and xm_switch_model is
        // set to 1 on every call.
        setValueToProp("persist.sys.poweronmode", value);
        setValueToProp("persist.sys.poweronlastmode", value);
        Settings.System.putInt(AppContext.getInstance().getContentResolver(), "xm_switch_model", 1);
    }

    @Override
    public void setRotate(int value) {
        // Writes the raw value without range checks; getRotate does not read this setting back.
        Settings.System.putInt(mContext.getContentResolver(), "sys_rotate",value);

    }
}
