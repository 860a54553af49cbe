/*
 * Board whose scheduling goes through Power3188: setPowerOn only records the power-on date, and
 * setPowerOff records the power-off date and hands both to Power3188.set. Shutdown and
 * cancellation also go to Power3188. The screen, brightness and rotation overrides do nothing.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import com.evvato.winallplayer.multitime.Power3188;

import java.util.Calendar;
import java.util.Date;

public class Board3188 extends Board {

    /**
     * setPowerOn must run before setPowerOff, or Power3188.set receives a null or previous
     * power-on date.
     */
    private Date onDate, offDate;

    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds keep the current time's values, since set changes only the
        // fields given.
        calendar.set(year, month, day, hour , minute);
        onDate = calendar.getTime();

    }

    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        offDate = calendar.getTime();
        Power3188.set(onDate, offDate);
    }

    @Override
    public void cancelPowerOn() {
        Power3188.cancel(mContext);
    }

    @Override
    public void cancelPowerOff() {
        // Makes the same call as cancelPowerOn.
        Power3188.cancel(mContext);
    }

    @Override
    public void powerOff() {
        Power3188.shutDown(mContext);
    }

    @Override
    public void screenOff() {

    }

    @Override
    public void screenOn() {

    }

    @Override
    public void setBrightness(int brightness) {

    }

    @Override
    public int getBrightness() {
        return 0;
    }

    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public void setRotate(int angle) {

    }
}
