/*
 * Board that tries screencap first: getScreenShot runs shot2, polls the file with getBitmap, and
 * on null falls back to BoardDefault's capture chain.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.graphics.Bitmap;
import android.util.Log;

import com.cynovia.control.ShellRunner;

import java.io.IOException;

public class BoardA40 extends BoardDefault {

    public static void SX370Shot() {
        try {
            Process process = Runtime.getRuntime().exec("/system/xbin/su");
            String command = "screencap "+ SCREENSHOT_PATH +"\n" + "exit\n";
            process.getOutputStream().write(command.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("getScreenShot", "onClick: 截图失败----------");
        }
    }
    /**
     * Static, so it hides Board.shot2 rather than overriding it. Unlike Board's version,
     * exceptions from ShellRunner propagate.
     */
    public static void shot2(){
        String cmd =  "screencap -p " + SCREENSHOT_PATH;
        ShellRunner.exec(cmd);
    }

    @Override
    public Bitmap getScreenShot(int width, int height) {
        shot2();
        Bitmap bitmap = getBitmap(0);
        if(bitmap!=null){
            return bitmap;
        }
        return super.getScreenShot(width, height);
    }
}
