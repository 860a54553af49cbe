/*
 * Drives a board's screen, brightness, rotation, screenshots and scheduled power cycles by
 * broadcasting action intents guarded by the com.permission.MyBroadcast permission and by writing
 * system settings. Power-on is handed to a receiver as date and time strings. Power-off stays
 * in-process: setPowerOff posts powerOffTask on the main handler, which later calls powerOff to
 * broadcast the shutdown action. cancelPowerOff removes that pending task and also disables
 * power-on, so the two schedules are cancelled together.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.evvato.winallplayer.AppContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Date;

public class BoardZY3288 extends Board {
    /**
     * Shared by every cancelPowerOn call; only the enable extra is set on it before sending.
     */
    private final Intent intent = new Intent("android.intent.action.gz.setpoweronoff");
    /**
     * Last power-on date and time strings built by setPowerOn, kept after the broadcast is sent.
     */
    private String mDate;
    private String mTime;


    private void log(String msg){
        Log.i(BoardZY3288.class.getSimpleName(),msg);
    }
    @Override
    public void cancelPowerOff() {
        // Removing the callback drops every pending post of powerOffTask that setPowerOff made and
        // that has not yet run.
        AppContext.getMainHandler().removeCallbacks(powerOffTask);
        cancelPowerOn();
    }

    @Override
    public void cancelPowerOn() {
        //关闭发送的广播
        intent.putExtra("enable", false);
        AppContext.getInstance().sendBroadcast(intent,
                "com.permission.MyBroadcast");
        log("cancelPowerOn unknown board: " + Build.DEVICE);
    }

    @Override
    public int getBrightness() {
       // A missing setting gives -1 rather than an exception.
       return Settings.System.getInt(mContext.getContentResolver(), "screen_brightness", -1);
    }

    @Override
    public int getRotate() {
        return Settings.System.getInt(mContext.getContentResolver(), "sys_rotate", -1);
    }

    @Override
    public Bitmap getScreenShot(int width, int height) {
        Bitmap bitmap = null;
        try {
            // Calls the static SurfaceControl.screenshot(int, int) by reflection; any of the
            // caught failures leaves bitmap null, so callers must handle a null result.
            Class surfaceControlClass = Class.forName("android.view.SurfaceControl");// 获取类对象Class
            Class[] classArr = new Class[2];
            classArr[0] = int.class;
            classArr[1] = int.class;
            Method screenshotMethod = surfaceControlClass.getMethod("screenshot", classArr);// 得到Class对应类中（参数是方法名，方法参数类型的Class对象集合）的函数。
            bitmap = (Bitmap) screenshotMethod.invoke(null, width, height);// 执行静态方法，（参数是类实例对象，方法参数数组）
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void powerOff() {
        Intent it = new Intent("shutdown.zysd.now");
        mContext.sendBroadcast(it, "com.permission.MyBroadcast");
    }


    @Override
    public void screenOff() {
        Intent it = new Intent("android.action.adtv.sleep");
        mContext.sendBroadcast(it,
                "com.permission.MyBroadcast");
    }

    @Override
    public void screenOn() {
        Intent it = new Intent("android.action.adtv.wakeup");
        mContext.sendBroadcast(it, "com.permission.MyBroadcast");
    }

    @Override
    public void setBrightness(int value) {
        Settings.System.putInt(mContext.getContentResolver(), "screen_brightness", value);
    }

    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
        // month is zero-based, so the string carries month + 1; it is parsed with the inherited
        // dateFormat, and a parse failure returns without scheduling anything.
        String date = year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute;
        Date timePowerOff;
        try {
            timePowerOff = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        long currentTime = new Date().getTime();
        Log.i("setPowerOff", "当前时间：" + dateFormat.format(new Date(currentTime)));
        Log.i("setPowerOff", "关机时间：" + date);
        // Milliseconds until shutdown; e.g. a target 90 seconds ahead gives offTime 90000, seconds
        // 90 and a logged 1 minute.
        long offTime = timePowerOff.getTime() - currentTime;

        int seconds = (int) (offTime / 1000);
        Log.i("setPowerOff", "距离关机的分钟数：" + seconds / 60);

        // A time more than a second in the past is rejected; since the division truncates toward
        // zero, an offTime between -999 and 0 gives seconds 0 and is still posted.
        if (seconds < 0) {
            Log.i("setPowerOff", "关机时间设置有误");
            return;
        }
        // Each call posts another task without removing earlier ones; cancelPowerOff removes them
        // all at once.
        AppContext.getMainHandler().postDelayed(powerOffTask, offTime);
    }

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
        // Fields are sent as plain decimal strings, e.g. hour 8 and minute 5 give "8:5". month is
        // zero-based like Calendar.MONTH, so 0 becomes "1", as in setPowerOff.
        mDate = Integer.toString(year)+"-"+Integer.toString(month + 1)+"-"+Integer.toString(day);
        mTime = Integer.toString(hour)+":"+Integer.toString(minute);
        Intent it = new Intent("zysd.alarm.poweron.time");
        it.putExtra("poweronday", mDate);
        it.putExtra("powerontime", mTime);
        mContext.sendBroadcast(it, "com.permission.MyBroadcast");
    }

    @Override
    public void setRotate(int value) {
        Settings.System.putInt(mContext.getContentResolver(), "sys_rotate", value);
    }

    /**
     * Posted by setPowerOff and removed by cancelPowerOff; it runs on the main thread.
     */
    private final Runnable powerOffTask = new Runnable() {
        @Override
        public void run() {
            powerOff();
        }
    };
}
