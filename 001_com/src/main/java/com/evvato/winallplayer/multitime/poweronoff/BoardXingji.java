/*
 * Keeps the last on and off times as Dates and passes both to XingjiOnOff920.set whenever an on
 * time is given. setPowerOff only stores its time, so an off time set after the last setPowerOn is
 * not passed on until the next one. Both cancel methods call the same cancelUseSet.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import com.evvato.winallplayer.multitime.XingjiOnOff920;

import java.util.Calendar;
import java.util.Date;

public class BoardXingji extends Board {
    private Date onDate;
    private Date offDate;

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based. Seconds and milliseconds keep the current instant's values, since
        // set leaves them. Before any setPowerOff, offDate is still null when it is passed on.
        calendar.set(year, month, day, hour, minute);
        onDate = calendar.getTime();
        // PowerCall sets the off time first, so both dates are handed over here.
        XingjiOnOff920.set(onDate, offDate);
    }


    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        offDate = calendar.getTime();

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
    public int getRotate() {
        return 0;
    }

    @Override
    public void cancelPowerOn() {
        XingjiOnOff920.cancelUseSet();
    }

    @Override
    public void cancelPowerOff() {
        XingjiOnOff920.cancelUseSet();
    }

    @Override
    public void powerOff() {
    }

    @Override
    public void screenOff() {
    }

    @Override
    public void screenOn() {
    }
}
