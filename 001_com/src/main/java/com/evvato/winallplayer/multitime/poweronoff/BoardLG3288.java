/*
 * Controls this board with broadcast intents, each sent once to receivers holding a named
 * permission and once to all. Scheduled power on and off share one Intent field whose timeoff,
 * timeon and enable extras build up across calls. setPowerOff only stores the off time;
 * setPowerOn, setPowerOffAndOn or a cancel is what actually sends it. Screenshots come from an su
 * screencap on one board type or a broadcast otherwise, after which the file at SCREEN_CAP_PATH is
 * polled until it decodes. Brightness is neither read nor set here.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.common.util.DebugLog;
import com.cynovia.control.ShellRunner;
import com.evvato.winallplayer.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Description: 对接lg3288主板，例如：
 * int[] mons = new int[] {数字,5, 18，05,40 }; intent.putExtra("timeoff", mons);
 * 时间格式为：年，月，日，小时，分钟
 */
public class BoardLG3288 extends Board {

    private static final String TAG = "BoardLG3288";
    public static final String SCREEN_CAP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/screenshot.png";
    public static final String ROTATION_0 = "android.intent.rotation_0";
    public static final String ROTATION_90 = "android.intent.rotation_90";
    public static final String ROTATION_180 = "android.intent.rotation_180";
    public static final String ROTATION_270 = "android.intent.rotation_270";
    public static final String ACTION_EXITSLEEP="android.intent.action.exitsleep";
    public static final String ACTION_GOTOSLEEP="android.intent.action.gotosleep";
    public static final String ACTION_SHUTDOWN="android.intent.action.shutdown";
    public static final String ACTION_REBOOT="android.intent.action.reboot";

    //截图广播
    public static final String SCREEN_CAP = "android.intent.action.screencap";
    //设置定时开关机动作
    public static final String SET_POWER_ON_OFF = "android.intent.action.setpoweronoff";
    //安装应用
    public static final String ACTION_INSTALL_APP = "com.android.lango.installapp";
    //杀掉后台应用
    public static final String ACTION_KILL_BACKGROUND_APP = "com.android.lango.killapp";
    //定时开关机广播intent
    private Intent intent = new Intent(SET_POWER_ON_OFF);
    /**
     * Both arrays hold year, 1-based month, day, hour and minute, in that order.
     */
    private int[] off;//关机时间
    private int[] on;//开机时间

    /**
     * Any IO or interrupt error is only logged, and getScreenShot still goes on to poll for the
     * file.
     */
    public static void SX370Shot() {
        Process process = null;

        //权限设置
        try {
            // Writes the screencap command and exit to the su shell's stdin, closes it and waits for
            // the shell to end.
            process = Runtime.getRuntime().exec("/system/xbin/su");
            //调用截屏
            String command ="screencap " + BoardLG3288.SCREEN_CAP_PATH + "\n"
                    + "exit\n";

            process.getOutputStream().write(command.getBytes());
            process.getOutputStream().close();
            process.waitFor();
            process.destroy();

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            Log.d("BoardLG3288", "onClick: 截图失败----------");
        }

    }

    @Override
    public void cancelPowerOff() {
        DebugLog.debug("取消定时开关机");
        // enable=false goes onto the shared intent and stays there until a send with enable=true.
        // Earlier timeoff and timeon extras ride along unchanged.
        intent.putExtra("enable", false);
        AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        // The second send has no permission, so receivers that don't hold it get the intent as
        // well.
        AppContext.getInstance().sendBroadcast(intent);
    }

    @Override
    public void cancelPowerOn() {
        // This is the same broadcast as cancelPowerOff, so cancelling power-on disables the whole
        // schedule.
        intent.putExtra("enable", false);
        AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        AppContext.getInstance().sendBroadcast(intent);
    }

    @Override
    public int getBrightness() {
        // Brightness can't be read on this board, so 0 is always returned.
        return 0;
    }
    /**
     * 获取截图
     * rk30sdk主板且非Lrk3288设备时通过su执行screencap截图，否则发出广播：action=android.intent.action.screencap
     */
    @Override
    public Bitmap getScreenShot(int defaultWidth,int defaultHeight) {
        Log.i(TAG,"------获取截图-------"+"device = " + Build.DEVICE + "board = " + Build.BOARD);
        // The file of an earlier capture goes first, so only this capture's file is read back.
        new File(SCREEN_CAP_PATH).delete();
        // The su path runs only on rk30sdk boards that aren't Lrk3288 devices; every other board
        // is asked by broadcast.
        if ("rk30sdk".equals(Build.BOARD) && !"Lrk3288".equals(Build.DEVICE)) {
            Log.d(TAG, "getScreenShot: 视新370截图方式----");
            SX370Shot();
        } else {
            sendBroadcast(SCREEN_CAP);
        }

        Bitmap bitmap = null;
        try {
            // Lrk3288 devices wait 8000 ms before the first read and others 1500 ms, after which
            // getBitmap keeps polling.
            if ("Lrk3288".equals(Build.DEVICE)) {
                Thread.sleep(8000);
            } else {
                Thread.sleep(1500);
            }

            bitmap = getBitmap(0);
            if (bitmap == null) {
                Log.i(TAG, "------bitmap==null-------");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if ("Lrk3288".equals(Build.DEVICE)){
        }
        return bitmap;
    }

    /**
     * 读取截图文件，文件尚未生成时每隔500毫秒重试
     */
    @Override
    protected Bitmap getBitmap(int retry) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampling down and decoding to RGB_565 keep the decoded capture small in memory.
        options.inSampleSize = 3;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if ("Lrk3288".equals(Build.DEVICE)) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(SCREEN_CAP_PATH, options);
        Log.d("BoardMJW", bitmap == null ? "bitmap == null" : "bitmap != null");
        // retry starts at 0 and retries while it is at most 12. A missing file is therefore tried
        // 14 times with 13 pauses of 500 ms, about 6.5 s, before null comes back.
        if (bitmap == null && retry <= 12) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getBitmap(retry + 1);
        }
        return bitmap;
    }


    /**
     * Writes a PNG capture to the same path as SX370Shot, through ShellRunner instead of an su
     * process.
     */
    public static void shot2(){
        String command = "screencap -p " + BoardLG3288.SCREEN_CAP_PATH;
        ShellRunner.exec(command);
    }

    /**
     * Saves ret as a PNG at quality 100 to screenshotCopy plus endName on external storage,
     * replacing any file already there; write errors are only logged.
     */
    public void saveBitmap(Bitmap ret,String endName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/screenshotCopy"+endName+".png";
        File file = new File(path);

        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            ret.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.i(TAG,"已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void powerOff() {
        Log.i(TAG,"------关机-------");
        sendBroadcast(ACTION_SHUTDOWN);
    }

    @Override
    public void reboot(){
        Log.i(TAG,"------重启-------");
        sendBroadcast(ACTION_REBOOT);
    }

    @Override
    public void screenOff() {
        Log.i(TAG,"------关闭屏幕-------");
        sendBroadcast(ACTION_GOTOSLEEP);
    }

    @Override
    public void screenOn() {
        Log.i(TAG,"------开启屏幕-------");
        sendBroadcast(ACTION_EXITSLEEP);
    }

    @Override
    public void setBrightness(int brightness) {
    }

    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
        // The month arrives 0-based and is stored 1-based, e.g. 4 becomes 5. Nothing is broadcast
        // here; the off time waits on the intent for the next send.
        int[] array = new int[5];
        array[0] = year;
        array[1] = month + 1;
        array[2] = day;
        array[3] = hour;
        array[4] = minute;
        off = array;
        intent.putExtra("timeoff", off);
        Log.i(TAG,"BoradLG3288"+"关机时间:"+year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute);

    }
    /**
     * 获取下一时间数组
     */
    private int[] getArray(Date date, boolean isNext){
        Calendar calendar = Calendar.getInstance();

        if(isNext) {
            //若为取下一个时间,开机时间应比关机时间晚1分钟
            calendar.setTime(new Date(date.getTime() + 60000));
        }else{
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so +1 gives the same 1-based month the setters store.
        int mouth = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        int[] array = new int[5];
        array[0] = year;
        array[1] = mouth;
        array[2] = day;
        array[3] = hour;
        array[4] = min;
        return array;
    }


    /**
     * 设置定时开关机
     */
    @Override
    public void setPowerOffAndOn(Date onDate, Date offDate) {
        // When both are null, enable=false is sent.
        if(onDate == null && offDate == null){
            DebugLog.debug("没有定时开关机项作取消处理");
            intent.putExtra("enable", false);
            AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
            AppContext.getInstance().sendBroadcast(intent);
            return;
        }
        //若只有关机项，关机项正常设置,开机项设置为第二天开机
        if(onDate == null){
            DebugLog.debug("只有关机项，关机项正常设置,开机项设置为第二天开机");
            off = getArray(offDate, false);
            // For example, an offDate of 22:00 gives an on-time of 22:01 the next day.
            on = getArray(new Date(offDate.getTime() + 1000 * 60 * 60 * 24), true);
        }
        //若开机项和关机项都存在
        if(offDate != null && onDate != null){
            DebugLog.debug("开关机项都存在,正常设置开关机项");

            off = getArray(offDate, false);
            // With both dates given, getArray still moves the on time one minute later, e.g. 07:00
            // is sent as 07:01.
            on = getArray(onDate, true);
        }
        //若只有开机项，设置一个很大的关机项(即代表永远不关机)，开机项正常设置
        if(onDate != null && offDate == null){
            DebugLog.debug("只有开机项，设置一个很大的关机项(即代表永远不关机)，开机项正常设置");
            // Year 9999 sets the off time far past any date the schedule will reach, so the board
            // does not power off.
            off = new int[]{9999, 1, 1, 1, 1};
            on = getArray(onDate,true);

        }
        // Each branch that gets here has filled both off and on, so sendPower reads no null array.
        sendPower();
    }
    /**
     * 发送定时开关机广播
     */
    private void sendPower(){
        DebugLog.debug("关机时间:" + off[0] + "-" + off[1] + "-" + off[2] + " " + off[3] + ":" + off[4]);
        DebugLog.debug("开机时间:" + on[0] + "-" + on[1] + "-" + on[2] + " " + on[3] + ":" + on[4]);
        // All three extras are written together, so values left on the shared intent by a cancel
        // or setPowerOff are replaced.
        intent.putExtra("timeoff", off);
        intent.putExtra("timeon", on);
        intent.putExtra("enable", true);
        AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        AppContext.getInstance().sendBroadcast(intent);
        DebugLog.debug("定时开关机发送广播完毕...........");
    }
    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
        // Sends at once with enable=true and whatever timeoff an earlier setPowerOff left on the
        // intent. Unlike setPowerOffAndOn, no one-minute shift is added.
        int[] array = new int[5];
        array[0] = year;
        array[1] = month + 1;
        array[2] = day;
        array[3] = hour;
        array[4] = minute;
        on = array;
        Log.i(TAG,"BoradLG3288"+"开机时间:"+year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute);
        intent.putExtra("timeon", on);
        intent.putExtra("enable", true);
        AppContext.getInstance().sendBroadcast(intent, "com.permission.MyBroadcast");
        AppContext.getInstance().sendBroadcast(intent);


    }

    @Override
    public void setRotate(int deg) {
        String rotate = null;
        // Only 0, 90, 180 and 270 map to an action; any other angle returns without sending.
        switch (deg){
            case 0:
                rotate = ROTATION_0;
                break;
            case 90:
                rotate = ROTATION_90;
                break;
            case 180:
                rotate = ROTATION_180;
                break;
            case 270:
                rotate = ROTATION_270;
                break;
            default:
                return;
        }
        sendBroadcast(rotate);
    }

    private void sendBroadcast(String action){
        // A new Intent is used each time, so the shared schedule intent and its extras are left
        // untouched.
        Intent i = new Intent(action);
        AppContext.getInstance().sendBroadcast(i,"com.permission.MyBroadcast");
        AppContext.getInstance().sendBroadcast(i);
    }

}
