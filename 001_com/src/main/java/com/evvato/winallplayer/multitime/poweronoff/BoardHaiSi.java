/*
 * Runs the Board operations on a board reached through TvApiFacade, HitvManager and
 * CustomerScreenshot. Shutdown, reboot, sleep, wake and RTC updates go out as
 * permission-restricted broadcasts, and brightness and volume are rescaled between the app's
 * ranges and the device's. A scheduled power-off is a Runnable posted on the main handler.
 * setPowerOff also stores its time in powerOff, so it must be called before setPowerOn, because
 * the resume timer delay is counted from that time.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.common.util.graphics.BitmapRotator;
import com.tv.TvApiFacade;
import com.tv.TvSwitchHelper;
import device.info.DeviceUtils;
import com.selnelor.android.screenshot.CustomerScreenshot;
import com.selnelor.android.tvapi.HitvManager;
import com.evvato.winallplayer.AppContext;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class BoardHaiSi extends Board {
    /**
     * Off time in epoch milliseconds from the last setPowerOff that parsed; it stays 0 until then.
     */
    private long powerOff;
    public static final String ACTION_EXITSLEEP="android.intent.action.exitsleep";
    public static final String ACTION_GOTOSLEEP="android.intent.action.gotosleep";
    public static final String ACTION_SHUTDOWN="android.intent.action.shutdown";
    public static final String ACTION_REBOOT="android.intent.action.reboot";
    public static final String RTC_TIME_UPDATE="android.tvservice.intent.action.RTC_TIME_UPDATE";

    public static final int CAP_ONLYVIDEO  = 0;
    public static final int CAP_ALLSCREEN  = 1;

    private String saveBmpUrl;

    public BoardHaiSi(){
        // getScreenShot captures into this file and decodes the bitmap back from it.
        saveBmpUrl=mContext.getFilesDir().getAbsoluteFile()+File.separator+"b.bmp";
        TvSwitchHelper.enableWatchdog(true);
    }

    @Override
    public void cancelPowerOff(){
        // Passing null removes every pending callback and message on the main handler, not only
        // powerOffRunnable, before the resume timer is cleared.
        AppContext.getMainHandler().removeCallbacksAndMessages(null);
        cancelPowerOn();
    }

    @Override
    public void cancelPowerOn() {
        // A resume timer of 0 seconds is how this class clears a scheduled power-on.
        HitvManager.getInstance().getSystemSetting().setResumeTimer(0);
    }
    @Override
    public int getBrightness() {
        int value=TvApiFacade.getBacklight();
        // Backlight is read on a 0–100 scale and mapped to 0–255, e.g. 40 gives round(102.0) =
        // 102.
        return Math.round(value/100f*255);
    }
    @Override
    public int getRotate() {

        return 0;
    }

    @Override
    public Bitmap getScreenShot(int width,int height) {
        CustomerScreenshot customerScreenshot=CustomerScreenshot.getInstance();
        // The longer side is always passed first, so a 1080x1920 request is captured as 1920x1080
        // and turned upright by the rotation below.
        if(width>height){
            customerScreenshot.screenshot(width, height, saveBmpUrl, CAP_ALLSCREEN);
        }else{
            customerScreenshot.screenshot(height, width, saveBmpUrl, CAP_ALLSCREEN);
        }

        Bitmap bitmap=BitmapFactory.decodeFile(saveBmpUrl,getBitmapOption(1));


        int angle=0;
        try {
            // If the rotation can't be read, angle stays 0 and the image is returned unrotated.
            angle= DeviceUtils.getScreenRotation(mContext);
        }catch(Exception e){
            Log.e("BoardHaiSi","获取角度失败");
        }

        if(bitmap==null)
            return null;
        // Rotating by the negative screen angle undoes the display rotation, e.g. 90 is rotated by
        // -90.
        return BitmapRotator.rotate(bitmap,-1*angle);
    }

    private BitmapFactory.Options getBitmapOption(int sampleSize){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return options;
    }

    /**
     * Here month is 1-based and is made 0-based for Calendar. Seconds keep their current value,
     * and a non-numeric field throws NumberFormatException.
     */
    private void setSystemTime(Context context, String year, String month, String day, String hour, String minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day),
                Integer.parseInt(hour), Integer.parseInt(minute));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setTime(calendar.getTimeInMillis());
    }

    @Override
    public int[] getVolumeInTenMax(Context context) {
        int[] volume = DeviceUtils.getMusicVolumeRange(context);
        for (int i = 0; i < volume.length; i++){
            // Each device level is scaled by 3/20 and rounded in the same array, e.g. 15 gives
            // round(2.25) = 2.
            volume[i] = Math.round(volume[i] * 3f / 20f);
        }
        return volume;
    }

    @Override
    public void powerOff() {
        Intent intent = new Intent(ACTION_SHUTDOWN);
        // Only receivers holding the named permission get this broadcast; the other broadcasts in
        // this class are sent the same way.
        mContext.sendBroadcast(intent,"com.permission.MyBroadcast");
    }


    @Override
    public void reboot() {
        Intent intent = new Intent(ACTION_REBOOT);
        mContext.sendBroadcast(intent,"com.permission.MyBroadcast");
    }

    @Override
    public void rtcTimeUpdate(long time) {
        super.rtcTimeUpdate(time);
        // The time zone is fixed to GMT+08:00 after the superclass update and before the TV
        // service is told the RTC time changed.
        AlarmManager am = (AlarmManager) AppContext.getInstance().getSystemService(Context.ALARM_SERVICE);
        am.setTimeZone("GMT+08:00");
        Intent intent = new Intent(RTC_TIME_UPDATE);
        mContext.sendBroadcast(intent,"com.permission.MyBroadcast");
    }

    @Override
    public void screenOff() {
        Intent intent = new Intent(ACTION_GOTOSLEEP);
        mContext.sendBroadcast(intent,"com.permission.MyBroadcast");
    }

    @Override
    public void screenOn() {
        Intent intent = new Intent(ACTION_EXITSLEEP);
        mContext.sendBroadcast(intent,"com.permission.MyBroadcast");
    }

    @Override
    public void setBrightness(int brightness) {

        // Inverse of getBrightness: 0–255 maps to 0–100, e.g. 128 gives round(50.2) = 50.
        TvApiFacade.setBacklight(Math.round(brightness/255f*100));
    }

    private Runnable powerOffRunnable=new Runnable(){
        @Override
        public void run(){
            powerOff();
        }
    };
    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
        Log.i("setPowerOff", Thread.currentThread().getName());
        // The month arrives 0-based and is made 1-based, e.g. 4 becomes 5. The year-month-day
        // hour:minute text is parsed with dateFormat, and a parse error leaves nothing scheduled.
        String offDateStr = month + 1 + "-" + day + " " + hour + ":" + minute;
        offDateStr = year + "-" + offDateStr;
        Date offDate;
        try {
            offDate = dateFormat.parse(offDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        long now = new Date().getTime();
        Log.i("setPowerOff","当前时间："+dateFormat.format(new Date(now)));
        Log.i("setPowerOff","关机时间："+offDateStr);
        powerOff = offDate.getTime();
        long subTime = powerOff - now;
        // Whole seconds truncate toward zero, so only an off time at least one second in the past
        // is refused; a time less than a second ahead is still posted.
        int seconds= (int) (subTime/1000);
        Log.i("setPowerOff","距离关机的分钟数："+seconds/60);
        if(seconds<0){
            Log.i("setPowerOff","关机时间设置有误");
            return;
        }
        // Each call posts the same runnable again without removing earlier posts; only
        // cancelPowerOff removes them.
        AppContext.getMainHandler().postDelayed(powerOffRunnable,subTime);
    }


    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
        String beginDateStr = month + 1 + "-" + day + " " + hour + ":" + minute;
        beginDateStr = year + "-" + beginDateStr;
        Date beginDate;
        try {
            beginDate = dateFormat.parse(beginDateStr);
        } catch (ParseException e) {
            e.printStackTrace();

            Log.i("setPowerOn","时间格式化出错");
            return;
        }

        // The resume timer counts seconds from the stored off time, e.g. off at 22:00 and on at
        // 07:30 the next day gives 34200. A power-on before the off time is refused.
        int second = (int) ((beginDate.getTime() - powerOff) / 1000);
        if(second<0){
            Log.i("setPowerOn","开机时间设置有误");
            return;
        }

        Log.i("setPowerOn","下次开机距离本次关机的分钟数："+second/60);
        HitvManager.getInstance().getSystemSetting().setResumeTimer(second);
    }

    @Override
    public void setRotate(int deg) {
    }

    @Override
    public void setVolumeInTenMax(Context context, int value) {
        // Inverse of getVolumeInTenMax: the value is scaled by 20/3, e.g. 2 gives round(13.33) =
        // 13, before the superclass sets it.
        super.setVolumeInTenMax(context, Math.round(value * 20f / 3));
    }
}
