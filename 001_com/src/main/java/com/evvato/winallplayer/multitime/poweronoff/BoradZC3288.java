/*
 * Schedules a board's power-on and power-off by broadcasting "timeon" and "timeoff" extras, each a
 * five-int array of year, 1-based month, day, hour and minute, plus an "enable" flag. One Intent
 * kept in a field gathers extras across calls, while the paths taken when AppContext.getZcApi() is
 * non-null build a fresh Intent and broadcast it without a permission. setPowerOffAndOn turns
 * Dates into these arrays, fills in a missing side, and sends them after a 10-second delay on the
 * main handler. Screenshots try a reflective system call, then two shell screencap paths read back
 * from a file, and on multi-display players the second screen's image is merged horizontally with
 * the first.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.common.util.graphics.BitmapRotator;
import com.bratania.BitmapUtil;
import com.calrilor.secondshot.SecondShotClient;
import com.cynovia.control.ShellRunner;
import com.evvato.remote.RemoteHelper;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.BoardPower;
import com.evvato.winallplayer.multitime.PowerCall;

import device.info.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * zc3288开关机板子
 */
public class BoradZC3288 extends Board {
    /**
     * Shared Intent whose extras persist between calls, so a later broadcast of it also carries
     * whatever timeon, timeoff and enable earlier calls left on it.
     */
    private Intent intent;
    /**
     * Last scheduled arrays; sendPower and cancelPowerOn read these fields rather than taking
     * arguments.
     */
    private int[] on;
    private int[] off;

    public BoradZC3288() {
        intent = new Intent("android.56iq.intent.action.setpoweronoff");
    }

    @Override
    public void setPowerOn(int year, int month, int date, int hourOfDay, int minute) {
        // The month arrives 0-based as Calendar gives it, so 0 is stored as 1; only this setter
        // turns enable on, setPowerOff leaves it as it was.
        on = new int[]{year, month + 1, date, hourOfDay, minute};
        intent.putExtra("timeon", on);
        intent.putExtra("enable", true);
    }

    @Override
    public void setPowerOff(int year, int month, int date, int hourOfDay, int minute) {
        off = new int[]{year, month + 1, date, hourOfDay, minute};
        intent.putExtra("timeoff", off);
    }

    @Override
    public void setPowerOffAndOn(Date on, Date off) {
        // No times at all means the schedule is switched off instead of set.
        if (on == null && off == null) {
            log("BoradZC3288 没有定时开关机项作取消处理");
            intent.putExtra("enable", false);
            if (AppContext.getZcApi() != null) {
                cancelPowerOff();
            } else {
                // Without the API the shared Intent, now with enable false, goes out under the
                // permission; the API path goes through cancelPowerOff, which sends its own Intent
                // with reset times.
                AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
            }

            return;
        }

        if (on == null) {
            log("只有关机项，关机项正常设置,开机项设置为第二天开机");
            this.off = getArray(off, false);
            // The next-day power-on also passes through the one-minute increment, so a power-off
            // at 22:30 gives a power-on the next day at 22:31.
            this.on = getArray(new Date(off.getTime() + 24 * 60 * 60 * 1000), true);
        }

        if (on != null && off != null) {
            log("开关机项都存在,正常设置开关机项");
            this.off = getArray(off, false);
            this.on = getArray(on, true);
        }

        if (on != null && off == null) {
            log("只有开机项，设置一个很大的关机项(即代表永远不关机)，开机项正常设置");
            // Year 9999 stands for a power-off that never arrives, so the board only powers on.
            this.off = new int[]{9999, 1, 1, 1, 1};
            this.on = getArray(on, true);
        }

        // sendPower reads the fields when it runs, so a second call within the 10 seconds changes
        // what the first posted run sends as well.
        if (AppContext.getMainHandler() != null) {
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendPower();
                }
            }, 10000);
        } else {
            sendPower();
        }
    }

    private void sendPower() {
        log("BoradZC3288 关机时间:" + off[0] + "-" + off[1] + "-" + off[2] + " " + off[3] + ":" + off[4]);
        log("BoradZC3288 开机时间:" + on[0] + "-" + on[1] + "-" + on[2] + " " + on[3] + ":" + on[4]);
        // With the API a fresh Intent carries only the three extras and is broadcast without the
        // permission.
        if (AppContext.getZcApi() != null) {
            Intent intent = new Intent("android.56iq.intent.action.setpoweronoff");
            intent.putExtra("timeon", on);
            intent.putExtra("timeoff", off);
            intent.putExtra("enable", true);
            AppContext.getInstance().sendBroadcast(intent);

        } else {
            // Without the API the shared Intent is reused and sent under the permission.
            intent.putExtra("timeoff", off);
            intent.putExtra("timeon", on);
            intent.putExtra("enable", true);
            AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        }

        log("now:" + PowerCall.df.format(new Date()) + "定时开关机通过" + (AppContext.getZcApi() != null ? "[API]" : "[发送广播]") + "设置完毕...........");

        Log.e("BoradZC3288 开关机", "now:" + PowerCall.df.format(new Date())
                + " On:" + on[0] + "-" + on[1] + "-" + on[2] + " " + on[3] + ":" + on[4]
                + " Off:" + off[0] + "-" + off[1] + "-" + off[2] + " " + off[3] + ":" + off[4]);

    }

    @Override
    public void cancelPowerOff() {
        log("BoradZC3288 取消关机");
        if (AppContext.getZcApi() != null) {
            // Both times are set to the same reset array and enable is false, so no earlier
            // schedule rides along.
            int resetTime[] = new int[]{2000, 1, 1, 1, 1};
            Intent intent = new Intent("android.56iq.intent.action.setpoweronoff");
            intent.putExtra("timeon", resetTime);
            intent.putExtra("timeoff", resetTime);
            intent.putExtra("enable", false);
            AppContext.getInstance().sendBroadcast(intent);
            Log.e("BoradZC3288 取消关机", "now:" + PowerCall.df.format(new Date()));

        } else {
            // The shared Intent keeps its earlier timeon and timeoff; only enable changes.
            intent.putExtra("enable", false);
            AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        }
    }

    @Override
    public void cancelPowerOn() {
        log("BoradZC3288 取消开机");
        if (AppContext.getZcApi() != null) {
            // Passes the current on and off fields with the flag false.
            AppContext.getZcApi().setPowetOnOffTime(false, on, off);
        } else {
            intent.putExtra("enable", false);
            AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        }
    }

    @Override
    public void powerOff() {
        Log.i("BoradZC3288 ", "关机-------------");
        // The shared Intent is broadcast first with whatever schedule it holds, then the shutdown
        // action, then BoardPower.shutDown, and the base powerOff last.
        AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");

        AppContext.getInstance().sendBroadcast(new Intent().setAction("android.intent.action.shutdown"));
        BoardPower.shutDown();

        super.powerOff();
    }

    @Override
    public void reboot() {
        Log.i(TAG, "------重启-------");

        super.reboot();
    }

    @Override
    public void screenOff() {
        Log.i(TAG, "------关闭屏幕-------");
        super.screenOff();
    }

    @Override
    public void screenOn() {
        Log.i(TAG, "------开启屏幕-------");
        super.screenOn();
    }


    @Override
    public void rtcTimeUpdate(long time) {

        super.rtcTimeUpdate(time);
    }

    @Override
    public int getRotate() {
        return getDisplayRotation(mContext);
    }

    @Override
    public void setRotate(int direction) {

        Settings.System.putInt(mContext.getContentResolver(), "sys_rotate", direction);

    }

    @Override
    public void setBrightness(int value) {
        // Values above 255 become 255 and the sign is then dropped: 300 gives 255, -40 gives 40.
        value = value > 255 ? 255 : value;
        value = Math.abs(value);
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    @Override
    public int getBrightness() {
        // The value is returned as setBrightness stored it; a missing setting gives -1.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Override
    public Bitmap getScreenShot(int width, int height) {
        Bitmap bitmap = getScreenBitmap(mContext);
        if (bitmap == null) {
            // The file of an earlier capture goes first, so only this capture's file is read back.
            new File(SCREENSHOT_PATH).delete();
            // The reflective capture failed, so the screen is captured through a shell screencap
            // into SCREENSHOT_PATH and read back after two seconds.
            shot2();
            try {
                Thread.sleep(2000);
                bitmap = getBitmap(0);
                if (bitmap == null) {
                    Log.i(TAG, "------bitmap==null-------");
                    // A second fallback runs screencap through su, then waits two more seconds
                    // before reading the file again.
                    SX370Shot();
                    Thread.sleep(2000);
                    bitmap = getBitmap(0);
                }
            } catch (InterruptedException e) {
                // An interruption ends the attempts, so the method may return null.
                e.printStackTrace();
            }
        }

        // ZC 3288双屏快照生成
        if (AppContext.player) {
            DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            Log.d("ShotDebug", "getScreenShot: 屏幕块数 = " + displayManager.getDisplays().length);
            // Merging happens only with more than one display, and the merged bitmap replaces the
            // first only when both images existed.
            if (displayManager.getDisplays().length > 1) {
                Bitmap mScreenBitmp = SecondShotClient.getInstance().fetchBitmap();
                Bitmap mergeBitmap = null;
                Log.d("ShotDebug", "getScreenShot: mScreenBitmp = " + mScreenBitmp);
                if (mScreenBitmp != null && bitmap != null) {
                    mergeBitmap = BitmapUtil.mergeHorizontal(bitmap, mScreenBitmp, false);
                    Log.d("ShotDebug", "getScreenShot: mergeBitmap = " + mergeBitmap);
                }
                if (mergeBitmap != null) {
                    bitmap = mergeBitmap;
                }
            }
        }

        return bitmap;
    }

    public static void SX370Shot() {
        //通过执行shell命令的方式进行截屏（省略了创建shell脚本的过程）
        try {
            // The process's stdin is closed and the process waited on before the caller's sleep
            // and read of the file.
            Process process = Runtime.getRuntime().exec("/system/xbin/su");

            //执行截屏并保存图片
            String command = "screencap " + Board.SCREENSHOT_PATH + "\n" + "exit" + "\n";

            process.getOutputStream().write(command.getBytes());
            process.getOutputStream().close();
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            Log.d("getScreenShot", "onClick: 截图失败----------");
        }

    }

    /**
     * Writes a PNG through ShellRunner to the same file that getScreenShot reads back.
     */
    public static void shot2() {
        ShellRunner.exec("screencap -p " + Board.SCREENSHOT_PATH);
    }

    /**
     * 通过反射调用系统 screenshot 方法截屏，并按屏幕旋转角度转正
     */
    private Bitmap getScreenBitmap(Context context) {
        int[] point = DeviceUtils.getScreenSize(context);
        int width = point[0];
        int heigth = point[1];
        RemoteHelper.initWithTag("生成截图 屏幕尺寸" + width + " " + heigth);
        Method shotMethod = null;
        Bitmap bitmap = null;
        int screenRotation = 0; // -90  0  90
        try {
            // Up to JELLY_BEAN_MR1 the static screenshot(int, int) method is looked up on Surface,
            // later on SurfaceControl.
            Class clazz = Class.forName(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "android.view.Surface" : "android.view.SurfaceControl");
            shotMethod = clazz.getMethod("screenshot", int.class, int.class);
            RemoteHelper.initWithTag("生成截图 截图方法" + clazz.getName());

            try {
                // A failure here keeps the rotation at 0, so the capture is returned unrotated
                // instead of abandoned.
                screenRotation = Board.getDisplayRotation(mContext);
                RemoteHelper.initWithTag("生成截图 旋转角度" + screenRotation);
            } catch (Exception e){
                RemoteHelper.initWithTag("生成截图 旋转角度 失败" + screenRotation);
            }

        } catch (Exception e) {
            e.printStackTrace();
            RemoteHelper.initWithTag("截图失败 ");
            return null;
        }

        try {
            // The longer side is always passed first: a 1080 by 1920 screen is captured as
            // screenshot(1920, 1080).
            if (heigth > width) {
                bitmap = (Bitmap) shotMethod.invoke(null, heigth, width); // screenshot(width,height) 参数有些手机不同
            } else {
                bitmap = (Bitmap) shotMethod.invoke(null, width, heigth); // screenshot(width,height) 参数有些手机不同

            }
            // Rotating by the negative display rotation turns the capture upright again.
            Bitmap retBitmap = BitmapRotator.rotate(bitmap, -screenRotation);
            RemoteHelper.initWithTag("截图成功  " + retBitmap.getWidth() + " " + retBitmap.getHeight());
            return retBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            RemoteHelper.initWithTag("截图失败 ");
            return null;
        }
    }

    @Deprecated
    private int[] getArray(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        return new int[]{instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE), instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE)};
    }

    /**
     * With increment set, one minute is added before splitting, so 23:59 becomes 00:00 with
     * Calendar rolling the day, month and year as needed.
     */
    private int[] getArray(Date date, boolean increment) {
        Calendar instance = Calendar.getInstance();
        if (increment) {
            instance.setTime(new Date(date.getTime() + 60 * 1000)); //加一分钟
        } else {
            instance.setTime(date);
        }
        return new int[]{instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE), instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE)};
    }

    private void log(String msg) {
        Log.i(BoradZC3288.class.getSimpleName(), msg);
    }
}
