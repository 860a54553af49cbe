/*
 * Provides a test screen for a BoardLG3288 board, where each button on the haisi_text layout calls
 * one board operation: power off, screen off or on, reboot, a screenshot shown in an ImageView, or
 * a scheduled power cycle. One board instance is created in onCreate and shared by every click
 * handler, so the board and views are set up before any listener is attached.
 */
package com.example.monitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.poweronoff.BoardLG3288;

import java.util.Calendar;

/**
 * LG RK3288 板子测试
 */
public class TextLGRK3288MainActivity extends Activity {

    private BoardLG3288 board;
    private ImageView screenShotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.haisi_text);
        Log.i("TextHaiSiMainActivity", Build.DEVICE);
        board = new BoardLG3288();
        screenShotView = (ImageView) findViewById(R.id.screenShot_bmp);

        findViewById(R.id.powerOff).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                board.powerOff();
            }
        });
        findViewById(R.id.screenOff).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                board.screenOff();
            }
        });
        findViewById(R.id.screenOn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                board.screenOn();
            }
        });
        findViewById(R.id.reboot).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                board.reboot();
            }
        });

        findViewById(R.id.screenShot).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both entries of AppContext's screen size array are passed as the capture
                // dimensions, and the returned bitmap replaces whatever the ImageView showed.
                Bitmap bitmap = board.getScreenShot(AppContext
                        .getInstance().getScreenSize()[0], AppContext
                        .getInstance().getScreenSize()[1]);
                screenShotView.setImageBitmap(bitmap);
            }
        });

        findViewById(R.id.timer_powerOn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The power-on target is now plus 6 minutes (1000*60*6 = 360000 ms), split
                        // into local calendar fields; at 10:58 the target is 11:04.
                        long onsystemTime = System.currentTimeMillis() + 1000 * 60 * 6;
                        Calendar calendar_on = Calendar.getInstance();
                        calendar_on.setTimeInMillis(onsystemTime);
                        int ON_PRO_YEAR = calendar_on.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so January is logged and passed as 0.
                        int ON_PRO_MONTH = calendar_on.get(Calendar.MONTH);
                        int ON_PRO_DAY = calendar_on.get(Calendar.DAY_OF_MONTH);
                        int ON_PRO_HOUR = calendar_on
                                .get(Calendar.HOUR_OF_DAY);
                        int ON_PRO_MINUTE = calendar_on.get(Calendar.MINUTE);
                        Log.i("LG3288Activity_on", ON_PRO_YEAR + "-"
                                + ON_PRO_MONTH + "-" + ON_PRO_DAY + " "
                                + ON_PRO_HOUR + ":" + ON_PRO_MINUTE);

                        // The power-off target is now plus 12 minutes (720000 ms), six minutes
                        // after the power-on target; at 10:58 it is 11:10.
                        long offsystemTime = System.currentTimeMillis() + 1000
                                * 60 * 12;
                        Calendar calendar_off = Calendar.getInstance();
                        calendar_off.setTimeInMillis(offsystemTime);
                        int OFF_PRO_YEAR = calendar_off.get(Calendar.YEAR);
                        int OFF_PRO_MONTH = calendar_off.get(Calendar.MONTH);
                        int OFF_PRO_DAY = calendar_off.get(Calendar.DAY_OF_MONTH);
                        int OFF_PRO_HOUR = calendar_off
                                .get(Calendar.HOUR_OF_DAY);
                        int OFF_PRO_MINUTE = calendar_off.get(Calendar.MINUTE);
                        Log.i("LG3288Activity_off", OFF_PRO_YEAR + "-"
                                + OFF_PRO_MONTH + "-" + OFF_PRO_DAY + " "
                                + OFF_PRO_HOUR + ":" + OFF_PRO_MINUTE);
                        // The power-off time is set before the power-on time, and both carry only
                        // minute precision, so the seconds of the current time are dropped.
                        board.setPowerOff(OFF_PRO_YEAR, OFF_PRO_MONTH,
                                OFF_PRO_DAY, OFF_PRO_HOUR, OFF_PRO_MINUTE);
                        board.setPowerOn(ON_PRO_YEAR, ON_PRO_MONTH, ON_PRO_DAY,
                                ON_PRO_HOUR, ON_PRO_MINUTE);
                    }

                });
    }
}
