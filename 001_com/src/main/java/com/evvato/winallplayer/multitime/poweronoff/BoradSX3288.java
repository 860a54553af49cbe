/*
 * Routes power, brightness, screen, rotation and screenshot requests either to the helper from
 * AppContext.getRk3288Helper(), when Build.DEVICE is "rk3288" and that helper is non-null, or else
 * to broadcasts, system settings and the Board superclass. Schedules flow from setPowerOffAndOn
 * through getArray into the shared off and on arrays, and sendPower hands them on as cron-like
 * strings or as intent extras. The single intent keeps its extras between calls, so each broadcast
 * carries the last timeoff, timeon and enable values put on it. Screenshots try a reflective
 * capture, then shell captures read back from SCREENSHOT_PATH, and may merge in a second display's
 * image.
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

import device.info.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class BoradSX3288 extends Board {
    /**
     * Reused by every broadcast here; extras put on it stay, so powerOff's broadcast also carries
     * whatever schedule extras were set earlier.
     */
    private Intent intent = new Intent("android.intent.action.gz.setpoweronoff");
    /**
     * Each array holds {year, month 1-12, day, hour, minute}; both stay null until a setter or
     * setPowerOffAndOn fills them.
     */
    private int[] off ;
    private int[] on;

    @Override
    public void powerOff() {
        log("关机-------------");
        // On the helper path only the helper's shutdown runs; the broadcasts, BoardPower.shutDown
        // and super.powerOff are skipped.
        if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
           AppContext.getRk3288Helper().shutdown();
        }else {
            // Only receivers holding the permission "com.permission.MyBroadcast" get this
            // broadcast.
            AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
            AppContext.getInstance().sendBroadcast(
                    new Intent().setAction("android.intent.action.shutdown"));
            BoardPower.shutDown();
            super.powerOff();
        }
    }

    private void sendPower(){
        // Reads off and on directly; every branch of setPowerOffAndOn that reaches this call has
        // filled both.
        log("关机时间:"+off[0]+"-"+off[1]+"-"+off[2]+" "+off[3]+":"+off[4]);
        log("开机时间:"+on[0]+"-"+on[1]+"-"+on[2]+" "+on[3]+":"+on[4]);
        if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
            // cron-like format: "* minute hour day month *". It holds no year, so the never-off
            // placeholder year 9999 clears the off time instead.
            AppContext.getRk3288Helper().setPowerOffTime(off[0] == 9999 ? "" : "* "+off[4]+" "+off[3]+" "+off[2]+" "+off[1]+" *");
            // Example: month 3, day 5, hour 7, minute 30 becomes "* 30 7 5 3 *"; the year is
            // dropped.
            AppContext.getRk3288Helper().setPowerOnTime("* "+on[4]+" "+on[3]+" "+on[2]+" "+on[1]+" *");
        }else {
            // Unlike the helper path, the arrays go out unchanged, including the 9999 placeholder
            // year.
            intent.putExtra("timeoff", off);
            intent.putExtra("timeon", on);
            intent.putExtra("enable", true);
            AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        }
        log("定时开关机发送广播完毕...........");
    }

    @Override
    public void cancelPowerOff() {
        log("取消定时开关机");
        if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
            AppContext.getRk3288Helper().setPowerOnTime("");
            AppContext.getRk3288Helper().setPowerOffTime("");
        }else {
            // Only enable changes; the timeoff and timeon extras from earlier calls remain on the
            // intent.
            intent.putExtra("enable", false);
            AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        }
    }
    @Override
    public void setPowerOffAndOn(Date start, Date end) {
        // Both null means no schedule at all, so both times are cleared as in cancelPowerOff and
        // sendPower is not reached.
        if(start==null&&end==null){
            log("没有定时开关机项作取消处理");
            if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
                AppContext.getRk3288Helper().setPowerOnTime("");
                AppContext.getRk3288Helper().setPowerOffTime("");
            }else {
                intent.putExtra("enable", false);
                AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
            }

            return;
        }
        if(start==null){
            log("只有关机项，关机项正常设置,开机项设置为第二天开机");
            off = getArray(end,false);
            // 86400000 ms is 24 hours, and getArray then adds a minute, so an off time of 22:00
            // gives an on time of 22:01 the next day.
            on = getArray(new Date(end.getTime()+86400000),true);
        }

        if(start!=null&&end!=null){
            log("开关机项都存在,正常设置开关机项");
            off = getArray(end,false);
            // The on time is start plus the one minute getArray adds, so 06:59 becomes 07:00.
            on = getArray(start,true);
        }
        if(start!=null&&end==null){
            log("只有开机项，设置一个很大的关机项(即代表永远不关机)，开机项正常设置");
            // Month, day, hour and minute are 1 only to fill the array; the helper path turns this
            // into an empty off time.
            off = new int[]{9999,1,1,1,1};
            on = getArray(start,true);
        }
        sendPower();
    }
    @Override
    public void setPowerOff(int year,int month,int day,int hour,int minute){
        // The month argument is zero-based as in Calendar and is stored plus one. Nothing is
        // broadcast here, so calling this before setPowerOn lets that broadcast carry both times.
        off = new int[]{year,month+1,day,hour,minute};
        intent.putExtra("timeoff", off);
        log("BoradSX3288关机时间:"+year+"-"+(month+1)+"-"+day+" "+hour+":"+minute);
    }

    @Override
    public void setPowerOn(int year,int month,int day,int hour,int minute){
        on = new int[]{year,month+1,day,hour,minute};
        log("BoradSX3288开机时间:"+year+"-"+(month+1)+"-"+day+" "+hour+":"+minute);

        intent.putExtra("timeon", on);
        intent.putExtra("enable", true);
        AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
    }
    @Override
    public void cancelPowerOn() {
        if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
            AppContext.getRk3288Helper().setPowerOnTime("");
        }else {
            intent.putExtra("enable", false);
            AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        }
    }

    @Override
    public void setBrightness(int brightness) {
        if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
            // The helper takes a fraction, so 50 becomes 0.5; the other path uses the 0-255
            // setting scale.
            AppContext.getRk3288Helper().setBrightness(brightness/100f);
        }else {
            if (brightness > 255) {
                brightness = 255;
            }
            // The setting is stored inverted: for 0-255 it becomes 255 minus brightness, so 200 is
            // stored as 55 and 255 as 0.
            Settings.System.putInt(mContext.getContentResolver(), "screen_brightness", Math.abs(brightness - 255));
        }
    }

    @Override
    public int getBrightness() {
        // Reads the setting on either device path and undoes the inversion: 55 returns 200, and a
        // missing setting (-1) returns 256.
        int a = Settings.System.getInt(mContext.getContentResolver(), "screen_brightness", -1);
        return Math.abs(a-255);
    }

    @Override
    public void reboot() {
        Log.i(TAG, "------重启-------");
        if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
            AppContext.getRk3288Helper().reboot();
        }else {
            super.reboot();
        }
    }

    @Override
    public void screenOff() {
        Log.i(TAG, "------关闭屏幕-------");
        if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
            AppContext.getRk3288Helper().screenOff();
        }else {
            super.screenOff();
        }
    }

    @Override
    public void screenOn() {
        Log.i(TAG, "------开启屏幕-------");
        if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
            AppContext.getRk3288Helper().screenOn();
        }else {
            super.screenOn();
        }
    }

    @Override
    public void setRotate(int rotate) {
        // getRotate does not read this setting back; it asks Board.getDisplayRotation instead.
        Settings.System.putInt(mContext.getContentResolver(), "sys_rotate", rotate);
    }

    @Override
    public int getRotate() {
        return Board.getDisplayRotation(mContext);
    }

    /**
     * Shifts the time by 60,000 ms when asked, then splits it in the default time zone; Calendar
     * months are zero-based, hence the plus one.
     */
    private int [] getArray(Date date,boolean plusOneMin){
        Calendar calendar=Calendar.getInstance();
        if(plusOneMin){
            calendar.setTime(new Date(date.getTime()+60*1000));
        }else{
            calendar.setTime(date);
        }
        return new int[]{
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH)+1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
        };
    }

    @Deprecated
    private int [] getArray(Date date){
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH)+1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
        };
    }

    private void log(String str){
        Log.i(BoradSX3288.class.getSimpleName(),str);
    }

    @Override
    public void rtcTimeUpdate(long timeInMilis) {
        if("rk3288".equals(Build.DEVICE)){
            AppContext.getRk3288Helper();
        }
        // Whatever the device, the RTC update reaches the superclass.
        super.rtcTimeUpdate(timeInMilis);
    }

    public static void shot2(){
        // Writes a PNG to SCREENSHOT_PATH; getScreenShot sleeps two seconds afterwards before
        // reading the file.
        ShellRunner.exec("screencap -p " + SCREENSHOT_PATH);
    }
    /**
     * The command is written to the su process's stdin, which is then closed, and the process is
     * waited for. The caller sleeps and then reads the file.
     */
    public static void SX370Shot(){
        try {

            String ipath = "/system/xbin/su";
            Process process = Runtime.getRuntime().exec(ipath);
            String command="screencap "+SCREENSHOT_PATH +  "\n"+"exit\n"; //截图命令
            OutputStream outputStream=process.getOutputStream();
            outputStream.write(command.getBytes());
            outputStream.close();
            process.waitFor();
            process.destroy();

        } catch (IOException | InterruptedException e) {

            e.printStackTrace();
            Log.d("getScreenShot", "onClick: 截图失败----------");
        }
    }
    private Bitmap getScreenBitmap(Context context) {
        // Element 0 is taken as width and element 1 as height.
        int [] sizes = DeviceUtils.getScreenSize(context);
        int w = sizes[0];
        int h = sizes[1];
        RemoteHelper.initWithTag("生成截图 屏幕尺寸"+w+" "+h);
        Class<?> surfaceClass;
        Method screenshot;
        Bitmap bmp;
        try {
            // SDK 17 and below use Surface, later versions SurfaceControl; either way a static
            // screenshot(int, int) is looked up by reflection.
            surfaceClass = Class.forName(Build.VERSION.SDK_INT <= 17 ? "android.view.Surface" : "android.view.SurfaceControl");
            screenshot = surfaceClass.getMethod("screenshot", int.class, int.class);
            RemoteHelper.initWithTag("生成截图 截图方法"+surfaceClass.getName());
            int rotate=0;
            try {
                // If the rotation lookup throws, rotate stays 0 and the capture is left unrotated.
                rotate=getDisplayRotation(mContext);
                RemoteHelper.initWithTag("生成截图 旋转角度"+rotate);
            }catch (Exception e){
                RemoteHelper.initWithTag("生成截图 旋转角度 失败"+rotate);
            }

            // The longer side is always passed first, so a 1080x1920 screen calls screenshot(1920,
            // 1080); the result is then rotated by minus the display rotation.
            if (h > w) {
                bmp = (Bitmap) screenshot.invoke(null, h, w);
            }else{
                bmp = (Bitmap) screenshot.invoke(null, w, h);
            }
            bmp = BitmapRotator.rotate(bmp, -rotate);
            RemoteHelper.initWithTag("截图成功  "+bmp.getWidth()+" "+bmp.getHeight());
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            RemoteHelper.initWithTag("截图失败 ");
            return null;
        }
    }

    @Override
    public Bitmap getScreenShot(int w, int h) {
        Bitmap bitmap = null;
        // The file of an earlier capture goes first, so only this capture's file is read back.
        new File(SCREENSHOT_PATH).delete();
        // The helper writes the file itself; one second is allowed before it is read back.
        if("rk3288".equals(Build.DEVICE)&&AppContext.getRk3288Helper()!=null){
            AppContext.getRk3288Helper().screenshot(SCREENSHOT_PATH);
            try {
                Thread.sleep(1000);
                bitmap = getBitmap(0);
                if(bitmap==null) {
                    Log.i(TAG, "------bitmap==null-------");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else {
            // Falls back in order: reflective capture, "screencap -p" through ShellRunner, then
            // screencap through su, each file attempt followed by a two-second wait.
            bitmap = getScreenBitmap(mContext);
            if (bitmap == null) {
                shot2();
                try {
                    Thread.sleep(2000);
                    bitmap = getBitmap(0);
                    if (bitmap == null) {
                        Log.i(TAG, "------bitmap==null-------");
                        SX370Shot();
                        Thread.sleep(2000);
                        bitmap = getBitmap(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // With AppContext.player false the single capture is returned, whatever the number of
        // displays.
        if (!AppContext.player) {
            return bitmap;
        }
        DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        Log.d("kitchee", "getScreenShot: 屏幕块数 = " + displayManager.getDisplays().length);
        // With more than one display, the second display's bitmap from SecondShotClient is merged
        // horizontally after the primary capture.
        if (displayManager.getDisplays().length > 1) {
            Bitmap mScreenBitmp = SecondShotClient.getInstance().fetchBitmap();
            Log.d("kitchee", "getScreenShot: mScreenBitmp = " + mScreenBitmp);
            Bitmap mergeBitmap = null;
            if (mScreenBitmp != null && bitmap != null) {
                mergeBitmap = BitmapUtil.mergeHorizontal(bitmap, mScreenBitmp, false);
                Log.d("kitchee", "getScreenShot: mergeBitmap = " + mergeBitmap);
            }
            // If either bitmap is missing or the merge gives null, the primary capture alone is
            // returned.
            if (mergeBitmap == null) {
                return bitmap;
            }
            return mergeBitmap;
        }
        return bitmap;
    }

}
