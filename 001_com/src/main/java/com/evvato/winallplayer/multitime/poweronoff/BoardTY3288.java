/*
 * Turns on/off schedules into board reboot calls. setPowerOff only records the off time.
 * setPowerOn, which must come after it, works out the minutes from off to on and posts a TYRunable
 * that fires at the off time and asks RtcAlarm to reboot after that many minutes. Until
 * setPowerOff succeeds, powerOffTime is -1 and setPowerOn schedules nothing. Screen blanking goes
 * through DisplayBlank. Screenshots are taken by reflection on the platform's screenshot method
 * and then rotated by the display rotation.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.common.util.graphics.BitmapRotator;
import com.cynovia.control.DisplayBlank;
import com.cynovia.control.RtcAlarm;
import com.evvato.remote.RemoteHelper;
import com.evvato.winallplayer.AppContext;

import device.info.DeviceUtils;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Date;

public class BoardTY3288 extends Board {
    /**
     * Epoch milliseconds of the last parsed off time, or -1 if there is none. Only setPowerOff
     * sets it, and cancelPowerOff does not clear it.
     */
    private long powerOffTime = -1;

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {

        Date onDate = null;
        // month is zero-based as in Calendar, so 0 becomes "1" before dateFormat parses the
        // string. A parse failure logs and returns without scheduling.
        String dateStr = year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute;
        try {
            onDate = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.i("setPowerOn", "时间格式化出错");
            return;
        }
        long powerOnTime = onDate.getTime();

        // Each call that passes this check posts another task; earlier tasks stay queued until
        // cancelPowerOff.
        if (powerOffTime != -1) {
            long currentTime = System.currentTimeMillis();
            // Whole minutes from off to on, truncated: off at 22:00 and on at 06:00 the next day
            // gives 480. An on time before the off time gives a negative count. The off-minute
            // value below is only logged.
            int powerOn = (int) ((powerOnTime - powerOffTime) / 1000 / 60);
            int powerOff = (int) ((powerOffTime - currentTime) / 1000 / 60);
            Log.i("关机时间：", "--------" + powerOff);
            Log.i("下次开机时间：", "--------" + powerOn);
            // Delay is powerOffTime minus now in ms; an off time already past runs at once. This
            // board is the task's token, so cancelPowerOff removes only its own tasks.
            AppContext.getMainHandler().postAtTime(new TYRunable(powerOn), this,
                    SystemClock.uptimeMillis() + powerOffTime - currentTime);
        }
    }

    /**
     * Inner task tied to this board. It runs on the main thread at the off time and passes its
     * minute count to RtcAlarm, skipping only when the count is exactly -1.
     */
    class TYRunable implements Runnable {
        private int powerOnTime = -1;

        public TYRunable(int powerOnTime) {
            this.powerOnTime = powerOnTime;
        }

        @Override
        public void run() {
            if (powerOnTime != -1) {
                Log.i("PowerCall", "定时关机！");
                RtcAlarm.scheduleRebootInMinutes(powerOnTime);
            }
        }
    }

    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
        Date offDate = null;
        String dateStr = year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute;
        try {
            offDate = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.i("setPowerOn", "时间格式化出错");
            return;
        }
        // Only stores the time; the next setPowerOn reads it and does the scheduling.
        powerOffTime = offDate.getTime();
    }

    @Override
    public void setBrightness(int b) {

    }

    @Override
    public int getBrightness() {
        return 0;
    }

    @Override
    public void setRotate(int r) {
    }

    @Override
    public int getRotate() {
        return 0;
    }

    /**
     * No-op: the on time exists only as the minute count inside the posted task, which
     * cancelPowerOff removes.
     */
    @Override
    public void cancelPowerOn() {

    }

    @Override
    public void cancelPowerOff() {
        // Clears only this board's TYRunable tasks on the shared main handler; powerOffTime stays
        // set.
        AppContext.getMainHandler().removeCallbacksAndMessages(this);
    }


    @Override
    public void powerOff() {
        // Shuts down by asking RtcAlarm for a reboot after a fixed minute count, the same call the
        // timed task makes.
        RtcAlarm.scheduleRebootInMinutes(1317600);
    }

    @Override
    public void reboot() {
        RtcAlarm.scheduleReboot();
    }

    @Override
    public void screenOff() {
        DisplayBlank.blank();
    }

    @Override
    public void screenOn() {
        DisplayBlank.unblank();
    }

    /**
     * Loads android.view.Surface up to API 17 and SurfaceControl after that. It calls the static
     * screenshot(int, int) with the larger screen side first, then rotates the bitmap by minus the
     * display rotation. If the rotation can't be read, 0 is kept. Any exception, including a null
     * bitmap reaching getWidth, returns null.
     */
    public static Bitmap screenshot(Context context) {
        int[] wh = DeviceUtils.getScreenSize(context);
        int width = wh[0];
        int height = wh[1];
        RemoteHelper.initWithTag("生成截图 屏幕尺寸" + width + " " + height);
        Bitmap screenShot = null;
        //反射Surface.screenshot()方法
        Class surfaceClass = null;
        Method screenShotMethod = null;
        try {
            surfaceClass = Class.forName(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                    "android.view.Surface" : "android.view.SurfaceControl");
            screenShotMethod = surfaceClass.getMethod("screenshot", int.class, int.class);
            RemoteHelper.initWithTag("生成截图 截图方法" + surfaceClass.getName());

            int rotate = 0;
            try {
                rotate = getDisplayRotation(context);
                RemoteHelper.initWithTag("生成截图 旋转角度" + rotate);
            } catch (Exception e) {
                RemoteHelper.initWithTag("生成截图 旋转角度 失败" + rotate);
            }
            if (height > width) {
                screenShot = (Bitmap) screenShotMethod.invoke(null, height, width);
            } else {
                screenShot = (Bitmap) screenShotMethod.invoke(null, width, height);
            }

            screenShot = BitmapRotator.rotate(screenShot, -rotate);
            RemoteHelper.initWithTag("截图成功  " + screenShot.getWidth() + " " + screenShot.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            RemoteHelper.initWithTag("截图失败 ");
            return null;
        }
        return screenShot;
    }

    @Override
    public Bitmap getScreenShot(int width, int height) {
        // Ignores width and height and always captures the full screen through mContext.
        return screenshot(mContext);
    }
}
