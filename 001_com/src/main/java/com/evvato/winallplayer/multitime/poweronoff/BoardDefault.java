/*
 * Fallback board that schedules power on and off by broadcasting one reused Intent and keeps
 * brightness and rotation in system settings. It wakes the screen with a wake lock before Board's
 * broadcast. Screenshots use the hidden screenshot method via reflection before falling back to
 * Board's capture chain. Shutdown is Board's su-based path unchanged. Since the Intent is never
 * rebuilt, extras from earlier calls stay on later broadcasts.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.common.util.graphics.BitmapRotator;
import com.evvato.remote.RemoteHelper;
import com.evvato.winallplayer.AppContext;

import device.info.DeviceUtils;

import java.lang.reflect.Method;
import java.util.Arrays;

public class BoardDefault extends Board{
    /**
     * Final and shared by all four scheduling calls. timeon, timeoff and enable accumulate, so a
     * cancel still carries the last times and setPowerOff carries any earlier timeon.
     */
    private final Intent intent = new Intent("android.intent.action.gz.setpoweronoff");
    /**
     * Holds the last arrays sent, kept only to be logged.
     */
    private int [] on;
    private int [] off;

    public BoardDefault() {
    }

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
        // Month becomes one-based and minute is moved one later, e.g. month 0, minute 30 is sent
        // as month 1, minute 31. Power-off times get no minute shift.
        on = new int[]{year, month+1, day, hour, minute + 1};
        intent.putExtra("timeon",on);
        intent.putExtra("enable", true);
        AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        log("setPowerOn unknown board: "+ Build.DEVICE + " " + Arrays.toString(on));
    }

    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
        off = new int[]{year, month+1, day, hour, minute};
        intent.putExtra("timeoff",off);
        intent.putExtra("enable", true);
        // Sent without a receiver permission, unlike the other three scheduling broadcasts.
        AppContext.getInstance().sendBroadcast(intent);
        log("setPowerOff unknown board: "+ Build.DEVICE + " " + Arrays.toString(off));
    }

    @Override
    public void cancelPowerOn() {
        intent.putExtra("enable", false);
        AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        log("cancelPowerOn unknown board: "+ Build.DEVICE);
    }

    @Override
    public void cancelPowerOff() {
        intent.putExtra("enable", false);
        AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        log("cancelPowerOff unknown board: "+ Build.DEVICE);
    }

    @Override
    public void powerOff() {
        super.powerOff();
    }

    @Override
    public void screenOff() {
        // Runs the local step first, then Board's DeviceUtils sleep broadcast.
        sleepScreen();
        super.screenOff();
    }

    @Override
    public void screenOn() {
        // Wakes the screen with a wake lock, then sends Board's DeviceUtils wakeup broadcast.
        openScreen();
        super.screenOn();
    }

    @Override
    public void setBrightness(int brightness) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    @Override
    public int getBrightness() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Override
    public int getRotate() {
        // Reads the sys_rotate setting that setRotate writes, or -1 if it was never set, instead
        // of Board's display-rotation lookup.
        return Settings.System.getInt(mContext.getContentResolver(),"sys_rotate",-1);
    }

    @Override
    public void setRotate(int angle){
        Settings.System.putInt(mContext.getContentResolver(),"sys_rotate",angle);
    }
    @Override
    public Bitmap getScreenShot(int width, int height) {
        // Tries the reflection capture first. On null, Board's ScreenshotCapture and screencap
        // polling chain runs.
        Bitmap bitmap = getScreenBitmap(mContext);
        return bitmap != null ? bitmap : super.getScreenShot(width, height);
    }

    // Takes a screenshot through the hidden Surface/SurfaceControl screenshot method via reflection
    private Bitmap getScreenBitmap(Context context) {
        // Follows the same steps as BoardAiDiVy.screenshot, and any exception yields null so the
        // caller can fall back.
        int[] screenSize = DeviceUtils.getScreenSize(context);
        int w = screenSize[0];
        int h = screenSize[1];
        RemoteHelper.initWithTag("生成截图 屏幕尺寸"+w+" "+h);
        Bitmap bitmap = null;
        try {
            Class<?> surfacecontrol = Class.forName(Build.VERSION.SDK_INT <= 17 ? "android.view.Surface" : "android.view.SurfaceControl");
            Method method = surfacecontrol.getMethod("screenshot",int.class,int.class);
            RemoteHelper.initWithTag("生成截图 截图方法"+surfacecontrol.getName());


            int rotation = 0;

            try{
                // Uses mContext, not the context parameter.
                rotation = Board.getDisplayRotation(mContext);
                RemoteHelper.initWithTag("生成截图 旋转角度"+rotation);
            }catch (Exception e){
                RemoteHelper.initWithTag("生成截图 旋转角度 失败"+rotation);
            }


            // The longer side goes first, e.g. 720x1280 is requested as (1280, 720).
            if (h > w) {
                bitmap = (Bitmap) method.invoke(null, h, w);

            } else {
                bitmap = (Bitmap) method.invoke(null, w, h);
            }
            Bitmap rotate = BitmapRotator.rotate(bitmap, -rotation);

            RemoteHelper.initWithTag("截图成功  "
                    + rotate.getWidth()
                    + " "
                    + rotate.getHeight()
            );
            return rotate;
        } catch (Exception e) {
            e.printStackTrace();
            RemoteHelper.initWithTag("截图失败 " );
        }
        return null;
    }

    private void log(String msg){
        // The tag is the runtime class name, so subclasses such as BoardA40 log under their own
        // name.
        Log.i(getClass().getSimpleName(), msg);
    }

    /**
     * 点亮屏幕
     */
    public void openScreen() {
        Log.i("BoardDefault","openScreen()------开启屏幕------");
        PowerManager pm = (PowerManager) AppContext.getInstance().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, so acquiring and
        // releasing at once is enough. ON_AFTER_RELEASE keeps the screen on for a while after
        // release.
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock mScreenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"");
        mScreenWakeLock.acquire();
        mScreenWakeLock.release();
    }

    /**
     * 息屏
     */
    public void sleepScreen() {
        Log.i("BoardDefault","sleepScreen()------关闭屏幕------");
        PowerManager pm = (PowerManager) AppContext.getInstance().getSystemService(Context.POWER_SERVICE);
    }
}
