/*
 * Controls power by broadcast. powerOff and reboot send custom intent actions, delivered only to
 * receivers that hold the named permission. Scheduling, brightness and rotation do nothing.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.content.Intent;

import com.evvato.winallplayer.AppContext;

public class BoardXzld3288 extends Board {
    /**
     * The intents are built once per board and reused for every broadcast.
     */
    private final Intent shutdown = new Intent("android.intent.myaction.SHUTDOWN");
    private final Intent reboot = new Intent("android.intent.myaction.REBOOT");
    private final Intent hdmiOpen = new Intent("android.intent.myaction.LED_HDMI_ON_OFF");

    /**
     * Scheduled power on and off are not handled on this board; both setters and both cancels have
     * no effect.
     */
    @Override
    public void setPowerOn(int year, int month, int day, int hour, int minute) {

    }


    @Override
    public void setPowerOff(int year, int month, int day, int hour, int minute) {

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

    }

    @Override
    public void cancelPowerOff() {
    }


    @Override
    public void powerOff() {
        AppContext.getInstance().sendBroadcast(shutdown, "com.permission.MyBroadcast");
    }

    @Override
    public void reboot() {
        AppContext.getInstance().sendBroadcast(reboot, "com.permission.MyBroadcast");
    }
}
