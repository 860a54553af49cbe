/*
 * Sends power schedule and screen-off requests for this board as broadcasts restricted to a named
 * permission. Power times travel as a "year-month-day" string and an "hour:minute" string, with
 * the 0-based month made 1-based and no zero-padding. For example, month 4, day 7, hour 8 and
 * minute 5 give "-5-7" after the year, and "8:5". Both cancel methods send the same power-off
 * cancel action.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Intent;
import android.util.Log;

import com.evvato.winallplayer.AppContext;

public class BoardLZTD3399 extends Board {

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int min) {
        Intent mIntent = new Intent("lanxus.alarm.poweron.time");
        String poweronDay = year + "-" + (month + 1) + "-" + day;
        String poweronTime = hour + ":" + min;
        mIntent.putExtra("poweronday", poweronDay);
        mIntent.putExtra("powerontime", poweronTime);
        // Only receivers holding the named permission get it; unlike BoardLG3288, no unrestricted
        // second send follows.
        AppContext.getInstance().sendBroadcast(mIntent, "com.permission.MyBroadcast");

        Log.i("023===>", "BBoardLZTD3399--->开机时间:" + year + "-" + (month + 1) + "-" + day + " " + hour + ":" + min);
    }

    @Override
    public void setPowerOff(int year, int month, int day, int hour, int min) {
        Log.i("023===>", "BoardLZTD3399--->setPowerOff--->关机时间");
        Intent mIntent = new Intent("lanxus.alarm.poweroff.time");
        String poweroffDay = year + "-" + (month + 1) + "-" + day;
        String poweroffTime = hour + ":" + min;
        mIntent.putExtra("poweroffday",poweroffDay);
        mIntent.putExtra("powerofftime",poweroffTime);
        AppContext.getInstance().sendBroadcast(mIntent, "com.permission.MyBroadcast");

        Log.i("023===>", "BoardLZTD3399--->setPowerOff--->poweronday: "+poweroffDay);
        Log.i("023===>", "BoardLZTD3399--->setPowerOff--->powerontime: "+poweroffTime);

        Log.i("023===>", "BoardLZTD3399--->关机时间:" + year + "-" + (month + 1) + "-" + day + " " + hour + ":" + min);
    }

    @Override
    public void cancelPowerOff() {
        Log.i("023===>", "BoardLZTD3399--->cancelPowerOff--->取消定时开关机");
        Intent mIntent = new Intent("lanxus.alarm.poweroff.cancel");
        AppContext.getInstance().sendBroadcast(mIntent, "com.permission.MyBroadcast");
    }

    @Override
    public void cancelPowerOn() {
        Log.i("023===>", "BoardLZTD3399--->cancelPowerOn--->取消开机时间");
        // Uses the same power-off cancel action as cancelPowerOff, not a separate power-on one.
        Intent mIntent = new Intent("lanxus.alarm.poweroff.cancel");
        AppContext.getInstance().sendBroadcast(mIntent, "com.permission.MyBroadcast");
    }

    @Override
    public void screenOff() {
        // Whatever the superclass screenOff does happens before the sleep broadcast is sent.
        super.screenOff();
        Log.i("023===>", "BoardLZTD3399--->screenOff--->关屏");
        Intent mIntent = new Intent("android.action.adtv.sleep");
        AppContext.getInstance().sendBroadcast(mIntent, "com.permission.MyBroadcast");
    }

}
