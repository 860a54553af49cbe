/*
 * Drives one board model's scheduled power on and off, its screen, and its screenshots. A power-on
 * time becomes a countdown in seconds that BoardGuoRuiManager sends over a serial port. A
 * power-off time becomes a delayed task on the main handler that sends a shutdown broadcast.
 * Screenshots first try a reflective system capture, then fall back to a root screencap into
 * SCREENSHOT_PATH, which getBitmap polls for. Screen off and on write to a backlight sysfs node
 * and mute or unmute audio in the same step.
 */
package com.evvato.winallplayer.multitime.poweronoff.boradguorui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.common.util.graphics.BitmapRotator;
import com.meltevan.preference.StoragePaths;
import com.evvato.remote.RemoteHelper;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.poweronoff.Board;
import device.info.DeviceUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Date;

public class BoardGuoRui extends Board {

    /**
     * Action of the broadcast sent by powerOff; only receivers holding the permission passed there
     * receive it.
     */
    private static final String ACTION_SHUTDOWN = "wits.com.simahuan.shutdown";
    /**
     * Shared file path: shot writes the PNG here and getBitmap decodes it.
     */
    public static final String SCREENSHOT_PATH = StoragePaths.getExternalStorage() +
            "/shot.png";


    /**
     * Runs getprop for persist.sys.rotation, joins every output line, and parses the trimmed text
     * as an int. An IOException gives 0, while non-numeric output throws NumberFormatException to
     * the caller, which getScreenshot catches.
     */
    public static int getScreenRotate() {
        Runtime runtime = Runtime.getRuntime();
        InputStream inputStream = null;
        try {
            Process process;
            process = runtime.exec("getprop persist.sys.rotation");
            inputStream = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String str = "";
            StringBuilder sb = new StringBuilder(str);
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str).append('\n');
            }
            str = sb.toString().trim();
            Log.i("getScreenRotate", str);
            return Integer.parseInt(str);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the static screenshot(int, int) method by reflection, on Surface up to API 17 and
     * on SurfaceControl above that. Any failure in lookup, invocation or rotation lands in the
     * catch, and the method returns null, which getScreenShot treats as the signal to use
     * screencap instead.
     */
    public static Bitmap getScreenshot(Context context) {
        int[] size = DeviceUtils.getScreenSize(context);
        int width = size[0];
        int height = size[1];

        RemoteHelper.initWithTag("生成截图 屏幕尺寸" + width + " " + height);

        int screenRotate = 0;
        Method takeScreenshotMethod = null;
        try {
            Class<?> surfaceClass = Class.forName(Build
                    .VERSION.SDK_INT <= 17 ? "android.view.Surface" : "android.view.SurfaceControl");
            takeScreenshotMethod = surfaceClass.getMethod("screenshot", new Class[]{Integer.TYPE, Integer.TYPE});

            RemoteHelper.initWithTag("生成截图 截图方法" + surfaceClass.getName());

            try {
                screenRotate = getScreenRotate();
                RemoteHelper.initWithTag("生成截图 旋转角度" + screenRotate);
            } catch (Exception e) {
                RemoteHelper.initWithTag("生成截图 旋转角度 失败" + screenRotate);
            }

            Object bitmapObj;
            // The longer side is always passed first, so a 1080x1920 portrait size is invoked as
            // (1920, 1080).
            if (height > width) {
                bitmapObj =
                        takeScreenshotMethod.invoke(null, new Object[]{height, width});
            } else {
                bitmapObj =
                        takeScreenshotMethod.invoke(null, new Object[]{width, height});
            }

            // Turns the capture back by the property value, e.g. by -90 when persist.sys.rotation
            // is 90.
            Bitmap bitmap = BitmapRotator.rotate((Bitmap) bitmapObj, -screenRotate);

            RemoteHelper.initWithTag("截图成功  " + bitmap.getWidth() + " " + bitmap.getHeight());
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        RemoteHelper.initWithTag("截图失败 ");
        return null;
    }

    /**
     * Fallback capture: writes a screencap command into a root shell so the PNG lands at
     * SCREENSHOT_PATH. It returns without waiting for the file, which is why getScreenShot follows
     * it with the polling getBitmap.
     */
    public static void shot() {
        String command = "screencap -p " + SCREENSHOT_PATH;
        try {
            Process process = Runtime.getRuntime().exec("su");
            OutputStream outputStream = process.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeBytes(command);
            dataOutputStream.flush();
            dataOutputStream.close();
            outputStream.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
        // month is treated as zero-based, so 1 is added; if the string does not parse with the
        // inherited dateFormat, the method logs and returns without scheduling.
        String date = "" + year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute;
        Date poweronTime = null;
        try {
            poweronTime = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.i("setPowerOn", "时间格式化出错");
            return;
        }
        long curTime = new Date().getTime();
        // Whole seconds until power-on, e.g. a time 90 minutes ahead gives 5400.
        long distanceSecond = (poweronTime.getTime() - curTime) / 1000;
        // Keeps the countdown below 16581375, so it fits in the three time bytes of the serial
        // frame, whose largest value is 16777215.
        if (distanceSecond >= 16581375) {
            distanceSecond = 16581374;
        }
        Log.i("setPowerOn", "距离下次开机的分钟数：" + distanceSecond / 60.0);
        // Past times are rejected here, after the cap, so no frame is sent.
        if (distanceSecond < 0) {
            Log.i("setPowerOn", "开机时间设置有误");
            return;
        }
        BoardGuoRuiManager manager = new BoardGuoRuiManager();
        // Command 1 sets the countdown; for 5400 the time bytes are 0x00 0x15 0x18.
        manager.writeOnTimeToMC(1,distanceSecond );
    }

    /**
     * A single instance, so cancelPowerOff removes exactly the runnable that setPowerOff posted.
     */
    private Runnable powerOffTask = new Runnable() {
        @Override
        public void run() {
            powerOff();
        }
    };


    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
        String date = "" + year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute;
        Date poweroffTime = null;
        try {
            poweroffTime = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        long curTime = new Date().getTime();
        long dTime = poweroffTime.getTime() - curTime;
        Log.i("setPowerOff", "距离下次关机的分钟数：" + dTime / 1000 / 60.0);
        if (dTime < 0) {
            Log.i("setPowerOff", "关机时间设置有误");
            return;
        }
        // dTime is in milliseconds; the task lives only in this process's main looper queue.
        AppContext.getMainHandler().postDelayed(powerOffTask, dTime);
    }

    @Override
    public void cancelPowerOff() {
        // Cancelling power-off also clears the controller's power-on, so both schedules end
        // together.
        AppContext.getMainHandler().removeCallbacks(powerOffTask);
        cancelPowerOn();
    }

    @Override
    public void cancelPowerOn() {

        Log.i("BoardGuoRui", "取消定时开关机");
        BoardGuoRuiManager manager = new BoardGuoRuiManager();
        // Command 0 with a zero time is the frame this class sends to clear the power-on
        // countdown.
        manager.writeOnTimeToMC(0,0);
    }

    @Override
    public void powerOff() {
        Intent intent = new Intent(ACTION_SHUTDOWN);
        mContext.sendBroadcast(intent, "com.permission.MyBroadcast");
    }

    @Override
    public void screenOff() {
        turnOffScreen();
    }

    @Override
    public void screenOn() {
        turnOnScreen();
    }

    @Override
    public void setRotate(int angle) {
    }

    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public int getBrightness() {
        return 0;
    }

    @Override
    public void setBrightness(int brightness) {

    }

    @Override
    public Bitmap getScreenShot(int width, int height) {
        // width and height are ignored; the full screen size is used. Without the system capture,
        // screencap writes the file that getBitmap polls.
        Bitmap bitmap = getScreenshot(mContext);
        if (bitmap == null) {
            shot();
            bitmap = getBitmap(0);
        }
        return bitmap;
    }

    @Override
    protected Bitmap getBitmap(int count) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(SCREENSHOT_PATH, options);
        Log.d("BoardMJW", bitmap == null ? "bitmap == null" : "bitmap != null");
        if (bitmap == null && count <= 7) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getBitmap(count + 1);
        }
        return bitmap;
    }

    /**
     * Writes "close" to the backlight node, then mutes the music and system streams. If the node
     * cannot be opened, the exception also skips the muting.
     */
    private void turnOffScreen() {
        try {
            FileOutputStream stream = new FileOutputStream("/sys/class/disp/disp/opera_bl");
            stream.write("close".getBytes());
            stream.close();
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context
                    .AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of turnOffScreen: writes "open" and unmutes the same two streams.
     */
    private void turnOnScreen() {
        try {
            FileOutputStream stream = new FileOutputStream("/sys/class/disp/disp/opera_bl");
            stream.write("open".getBytes());
            stream.close();
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context
                    .AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
