/*
 * Board that schedules power on and off by broadcasting one reused Intent to receivers holding
 * com.permission.MyBroadcast. It switches HDMI output through a sysfs file, keeps brightness and
 * rotation in system settings, and captures screenshots by calling the hidden screenshot method
 * via reflection. Because the same Intent is reused, extras added by earlier calls ride along on
 * later broadcasts.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.common.util.graphics.BitmapRotator;
import com.evvato.remote.RemoteHelper;
import com.evvato.winallplayer.AppContext;

import device.info.DeviceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class BoardAiDiVy extends Board {
    /**
     * Shared across calls and never cleared. setPowerOff only adds timeoff, which goes out with
     * the next setPowerOn or cancel broadcast, and cancels send enable false with the last times
     * still attached.
     */
    private Intent intent = new Intent("android.56iq.intent.action.setpoweronoff");
    private String TAG = "BoardAiDiVy";

    public BoardAiDiVy(){
    }

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
        Log.i(TAG,"setPowerOn()------------");
        // Array order is year, month, day, hour, minute, with month made one-based: month 0 is
        // sent as 1.
        int []a = {year,month+1,day,hour,minute};
        Log.i( "开机时间：",year+"年"+(month+1)+"月"+day+"日"+hour
                +"时"+minute+"分");
        intent.putExtra("timeon",a);
        intent.putExtra("enable",true);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Only receivers holding com.permission.MyBroadcast get it, and
        // FLAG_INCLUDE_STOPPED_PACKAGES also reaches stopped apps.
        AppContext.getInstance().sendBroadcast(intent,"com.permission.MyBroadcast");
    }

    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
        Log.i(TAG,"setPowerOff()------------");
        int []a = {year,month+1,day,hour,minute};
        Log.i( "关机时间：",year+"年"+(month+1)+"月"+day+"日"+hour
                +"时"+minute+"分");
        intent.putExtra("timeoff",a);
        intent.putExtra("enable",true);
        // No broadcast is sent here; the timeoff extra stays on the intent until the next send.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    }

    @Override
    public void cancelPowerOn() {
        Log.i(TAG,"cancelPowerOn()------------");
        intent.putExtra("enable",false);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        AppContext.getInstance().sendBroadcast(intent,"com.permission.MyBroadcast");
    }

    @Override
    public void cancelPowerOff() {
        Log.i(TAG,"cancelPowerOff()------------");
        // Sends exactly what cancelPowerOn sends, so the receiver cannot tell which schedule was
        // cancelled.
        intent.putExtra("enable",false);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        AppContext.getInstance().sendBroadcast(intent,"com.permission.MyBroadcast");
    }

    @Override
    public void powerOff() {
        Log.i(TAG,"powerOff()------------");
        // Uses a fresh Intent with a different action and no extras, and does not use Board's
        // su-based shutdown.
        Intent intent = new Intent();
        intent.setAction( "android.adw_xb.intent.action.setpoweronoff");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        AppContext.getInstance().sendBroadcast(intent,"com.permission.MyBroadcast");
    }

    @Override
    public void screenOff() {
        Log.i(TAG,"screenOff()------------");
        try{
            // Writing 0 disables HDMI output. Errors such as a missing file or a permission
            // problem are caught and only logged.
            File file = new File( "/sys/class/display/HDMI/enable");
            BufferedWriter bos = new BufferedWriter(new FileWriter(file));
            bos.write("0");
            bos.flush();
            bos.close();
            Log.d("SHHH+Watchdog","成功关闭屏幕");
        }catch (Exception e){
            Log.d("SHHH+Watchdog","控制led失败"+e.toString());
        }
    }

    @Override
    public void screenOn() {
        Log.i(TAG,"screenOn()------------");
        try{
            File file = new File( "/sys/class/display/HDMI/enable");
            BufferedWriter bos = new BufferedWriter(new FileWriter(file));
            bos.write("1");
            bos.flush();
            bos.close();
            Log.d("SHHH+Watchdog","成功开启屏幕");
        }catch (Exception e){
            Log.d("SHHH+Watchdog","控制led失败"+e.toString());
        }

    }

    @Override
    public void setBrightness(int brightness) {
        Log.i(TAG,"setBrightness()------------");
        // Writes the system setting directly, which needs permission to modify system settings.
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    @Override
    public int getBrightness() {
        Log.i(TAG,"getBrightness()------------");
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Override
    public Bitmap getScreenShot(int width, int height) {
        Log.i(TAG,"getScreenShot()------------");
        // Uses only the reflection capture with no screencap fallback, so a failure returns null.
        return screenshot(mContext);
    }

    @Override
    public int getRotate() {
        Log.i(TAG,"getRotate()------------");
        // Reads the actual display rotation, not the sys_rotate value that setRotate writes.
        return getDisplayRotation(mContext);
    }

    @Override
    public void setRotate(int angle){
        Log.i(TAG,"setRotate()------------");
        Settings.System.putInt(mContext.getContentResolver(),"sys_rotate",angle);
    }

    private TimerTask task;
    private Timer timer;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            powerOff();
        }
    };
    // Takes a screenshot through the hidden Surface/SurfaceControl screenshot method via reflection
    public static Bitmap screenshot(Context context){
        // Gets the screen size and picks Surface up to API 17 or SurfaceControl above it. It calls
        // that class's static screenshot(int, int) with a null receiver, then rotates the image
        // back by the display rotation. Progress goes to RemoteHelper.initWithTag, and any
        // exception yields null.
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

            // A failed rotation lookup leaves 0, so the image is returned unrotated instead of the
            // capture failing.
            try{
                rotation = Board.getDisplayRotation(context);
                RemoteHelper.initWithTag("生成截图 旋转角度"+rotation);
            }catch (Exception e){
                RemoteHelper.initWithTag("生成截图 旋转角度 失败"+rotation);
            }

            // The longer side goes first: a 1080x1920 size is requested as (1920, 1080).
            if (h > w) {
                bitmap = (Bitmap) method.invoke(null, h, w);

            } else {
                bitmap = (Bitmap) method.invoke(null, w, h);
            }
            // Rotating by the negative angle undoes the display rotation, e.g. a 90-degree display
            // gives a -90 turn.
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
}
