/*
 * Abstract base for per-board device control: scheduling and cancelling power on and off (left to
 * subclasses), shutdown, reboot, clock setting, screen, brightness, rotation, volume and
 * screenshots. Subclasses override what their board does differently and inherit the rest. Root
 * commands go through su, either as exec arguments or by writing to a root shell's stdin via
 * createSuProcess. Screenshots first try ScreenshotCapture. On null, shot2 runs screencap into the
 * shared SCREENSHOT_PATH file and getBitmap polls that file until it decodes or the retries run
 * out.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.cynovia.control.ShellRunner;
import com.meltevan.preference.StoragePaths;
import com.evvato.remote.screenshot.ScreenshotCapture;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.BoardPower;
import com.calrilor.secondshot.SecondShotClient;
import device.info.DeviceUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class Board {
    /**
     * Shared file that shot2 and BoardA40 write with screencap and that getBitmap reads back. It
     * is built once from external storage when the class loads.
     */
    public final static String SCREENSHOT_PATH = StoragePaths.getExternalStorage() +"/shot.png";
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Taken from the AppContext singleton when the board is constructed, and used by the screen,
     * brightness, rotation and screenshot helpers.
     */
    public Context mContext = AppContext.getInstance();
    /**
     * Holds the runtime subclass name, e.g. "BoardDefault" for a BoardDefault instance, not
     * "Board".
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * Month is zero-based as in Calendar: Board3188 passes it to Calendar.set, while BoardDefault
     * and BoardAiDiVy add 1 before broadcasting.
     */
    public abstract void setPowerOn(int year, int month, int day, int hour, int minute);

    public abstract void setPowerOff(int year, int month, int day, int hour, int minute);

    public abstract void cancelPowerOn();

    public abstract void cancelPowerOff();

    /**
     * Asks BoardPower to shut down first, then also sends reboot -p to a root shell; waitFor
     * blocks the calling thread, and failure is only logged.
     */
    public void powerOff() {
        BoardPower.shutDown();

        try {
            // Runs after BoardPower.shutDown returns, so both shutdown routes are attempted.
            Process m_process = createSuProcess("reboot -p");
            m_process.waitFor();
        } catch (InterruptedException | IOException e) {
            Log.i(TAG, "------关机失败---------");
        }
    }

    /**
     * Runs reboot -p through su -c and returns su's exit code, or -1 when the process cannot start
     * or the wait is interrupted.
     */
    private static int shutdown(){
        Process proc = null;
        int r = -1;
        try {
            String arr = "su" ;
            String command = "reboot -p";
            // The array form hands "reboot -p" to -c as one argument instead of splitting it on
            // spaces.
            proc = Runtime.getRuntime().exec(new String[] {arr, "-c", command });
            r = proc.waitFor();
            System.out.println("r:"+r);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return r;
    }
    /**
     * Does the same as shutdown but with plain reboot. The single-string exec splits on spaces
     * into su, -c and reboot, which works because the command is one word.
     */
    private static int reboot2(){
        Process proc = null;
        int r = -1;
        try {
            String command = "reboot";
            proc = Runtime.getRuntime().exec("su" + " -c " + command );
            r = proc.waitFor();
            System.out.println("r:"+r);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return r;
    }
    /**
     * Writes a PNG capture to SCREENSHOT_PATH through ShellRunner. Any exception is printed and
     * swallowed, and getBitmap then finds no file.
     */
    public static void shot2(){
        try {
            String cmd =  "screencap -p " + SCREENSHOT_PATH;
            ShellRunner.exec(cmd);
        }catch (Exception e){e.printStackTrace();}
    }
    // Uses the /system/xbin/ru binary when present, otherwise su
    public static Process createSuProcess() throws IOException{
        // The shell starts with no command, and callers feed it through stdin, as the overload
        // below does.
        File rootUser = new File("/system/xbin/ru");
        if (rootUser.exists()) {
            return Runtime.getRuntime().exec(rootUser.getAbsolutePath());
        }else {
            return Runtime.getRuntime().exec("su");
        }
    }

    /**
     * Starts a root shell, writes cmd and an exit line to its stdin, then closes the stream so the
     * shell reaches end of input. The caller still has to waitFor. An IOException from starting or
     * writing propagates after the stream is closed.
     */
    public static Process createSuProcess(String cmd) throws IOException{
        DataOutputStream os = null;
        Process process = createSuProcess();
        try {
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            // Makes the shell exit with cmd's status, so waitFor on the returned process reports
            // whether cmd succeeded.
            os.writeBytes("exit $?\n");
        }finally{
            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {}
            }
        }
        return process;
    }

    /**
     * Tries PowerManager.reboot first. If that call fails or returns, it then launches su -c
     * reboot and plain reboot without waiting for either.
     */
    public void reboot() {
        try {
            PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            manager.reboot("");
        }catch (Exception e){e.printStackTrace();}
        try {
            Runtime.getRuntime().exec("su -c reboot");
            Runtime.getRuntime().exec("reboot");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the wall clock directly. This needs system-level permission, and the boolean result of
     * setCurrentTimeMillis is not checked.
     */
    public void rtcTimeUpdate(long timeMillis){
        SystemClock.setCurrentTimeMillis(timeMillis);
    }

    public void setPowerOffAndOn(Date onDate,Date offDate){

    }

    public void screenOff() {
        DeviceUtils.sendSleepBroadcast(mContext);
    }

    public void screenOn() {
        DeviceUtils.sendWakeupBroadcast(mContext);
    }

    public void setBrightness(int brightness) {
        DeviceUtils.setBrightness(mContext,brightness);
    }

    public int getBrightness() {
        return DeviceUtils.getBrightness(mContext);
    }

    public int getRotate() {
        return getDisplayRotation(mContext);
    }

    public void setRotate(int angle){

    }
    /**
     * The range comes from DeviceUtils, using the passed context rather than mContext.
     */
    public int[] getVolumeInTenMax(Context context){
        return DeviceUtils.getMusicVolumeRange(context);
    }
    public void setVolumeInTenMax(Context context,int volumeInTenMax){
        DeviceUtils.setMusicVolume(context,volumeInTenMax);
    }

    /**
     * Converts Surface.ROTATION_* to degrees, e.g. ROTATION_90 gives 90. A null context or an
     * unknown value gives 0.
     */
    public static int getDisplayRotation(Context context) {
        if(context==null) return 0;
        DisplayManager dm =(DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Reads only the first display that DisplayManager lists.
        Display display = dm.getDisplays()[0];
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }


    /**
     * width and height are unused. If ScreenshotCapture gives null, the file of an earlier capture
     * is deleted, screencap runs and the file is read up to seven times (counter 0 to 6), about a
     * second apart.
     */
    public Bitmap getScreenShot(int width, int height){
        Bitmap bitmap = ScreenshotCapture.takeScreenshot(mContext);
        if (bitmap == null) {
            // Removes an earlier capture so getBitmap cannot decode a stale image while screencap
            // is still writing.
            new File(SCREENSHOT_PATH).delete();
            shot2();
            bitmap = getBitmap(0);
        }
        return bitmap;
    }

    /**
     * Works like the two-argument form, but the retry counter starts at shotTime. A value of 4
     * allows reads at 4, 5 and 6 with two one-second waits, and any value above 5 gives a single
     * read with no wait.
     */
    public Bitmap getScreenShot(int width, int height,int shotTime){
        Bitmap bitmap = ScreenshotCapture.takeScreenshot(mContext);
        if (bitmap == null) {
            new File(SCREENSHOT_PATH).delete();
            shot2();
            bitmap = getBitmap(shotTime);
        }
        return bitmap;
    }

    /**
     * Returns null unless DisplayManager lists more than one display; otherwise it asks
     * SecondShotClient for the second screen's image.
     */
    public Bitmap getSecondScreenShot() {
        Bitmap secondScreenBitmap = null;
        DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        Log.d("kitchee", "getScreenShot: 屏幕块数 = " + displayManager.getDisplays().length);
        if (displayManager.getDisplays().length > 1) {
            secondScreenBitmap = SecondShotClient.getInstance().fetchBitmap();
            Log.d("kitchee", "getScreenShot: secondScreenBitmap = " + secondScreenBitmap);
        }
        return secondScreenBitmap;
    }

    // Reads the screenshot file, retrying once a second until the attempt counter passes 5
    protected Bitmap getBitmap(int shotTime) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsampling and RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) keep the decoded
        // bitmap small.
        options.inSampleSize = 3;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(SCREENSHOT_PATH, options);
        Log.d("BoardMJW", bitmap == null ? "bitmap == null" : "bitmap != null");
        // Recursion is bounded. Starting from 0, the file is read seven times with six one-second
        // sleeps, blocking the calling thread for about six seconds at worst.
        if (bitmap == null && shotTime <= 5) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bitmap = getBitmap(shotTime + 1);
        }
        return bitmap;
    }
}
