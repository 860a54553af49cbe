/*
 * Delegates power and display control to managers held in static fields, built at class load from
 * the application context. Only setPowerOffAndOn schedules: it turns the two Dates into five-field
 * arrays and hands them to PowerOnOffManager.schedule. The single-time setters do nothing. Both
 * cancel methods call the same cancel, and each control method skips its call when its manager is
 * null.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import com.common.util.DebugLog;
import com.powercontrol.PowerController;
import com.evvato.winallplayer.AppContext;

import display.control.sdk.core.DisplayManager;
import power.onoff.sdk.core.PowerOnOffManager;

import java.util.Calendar;
import java.util.Date;

public class BoardYS3288 extends Board {
    /**
     * Static, so every instance shares these; each is built from AppContext.getInstance() when the
     * class loads.
     */
    private static PowerController manager = PowerController.getInstance(AppContext.getInstance());
    private static DisplayManager mDisplayManager =
            DisplayManager.getInstance(AppContext.getInstance());
    private static PowerOnOffManager powerOnOffManager = PowerOnOffManager.getInstance(AppContext.getInstance());

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
    }


    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
    }

    @Override
    public void setPowerOffAndOn(Date onDate, Date offDate) {

        int[] onDateArr = null;
        int[] offDateArr = null;

        // Off only: the on time becomes exactly 24 hours after the off time, so off at 23:00 gives
        // on at 23:00 the next day.
        if (onDate == null && offDate != null) {
            DebugLog.debug("只有关机项，关机项正常设置,开机项设置为第二天开机");
            offDateArr = getArray(offDate);
            Date nextDay = new Date(offDate.getTime() + (long) 24 * 60 * 60 * 1000);
            onDateArr = getArray(nextDay);
        }
        if (onDate != null && offDate != null) {
            DebugLog.debug("开关机项都存在,正常设置开关机项");
            offDateArr = getArray(offDate);
            onDateArr = getArray(onDate);
        }
        if (onDate != null && offDate == null) {
            DebugLog.debug("只有开机项，开机正常设置");
            // On only: an all-zero off array is sent along with the on time.
            offDateArr = new int[]{0, 0, 0, 0, 0};
            onDateArr = getArray(new Date(onDate.getTime()));
        }
        // With both dates null, no branch sets the arrays and nothing is scheduled.
        if (offDateArr != null && onDateArr != null) {
            powerOnOffManager.schedule(onDateArr, offDateArr);
        }
    }

    /**
     * Returns year, 1-based month, day, 24-hour hour and minute in the default time zone. For
     * example, Calendar month 0 becomes 1.
     */
    private int[] getArray(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int curTime24Hourfmt = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        return new int[]{curYear, curMonth, curDateOfMonth, curTime24Hourfmt, curMinute};
    }

    @Override
    public void setBrightness(int b) {

    }

    @Override
    public int getBrightness() {
        return 0;
    }

    @Override
    public void setRotate(int r) {
    }

    @Override
    public void cancelPowerOn() {
        if (powerOnOffManager != null)
            powerOnOffManager.cancel();
    }

    @Override
    public void cancelPowerOff() {
        if (powerOnOffManager != null)
            powerOnOffManager.cancel();
    }


    @Override
    public void powerOff() {
        if (manager != null)
            manager.shutdown();
    }

    @Override
    public void reboot() {
        if (manager != null)
            manager.reboot();
    }

    @Override
    public void screenOff() {
        if (mDisplayManager != null)
            mDisplayManager.disable();
    }

    @Override
    public void screenOn() {
        if (mDisplayManager != null)
            mDisplayManager.enable();
    }
}
