package com.cynovia.control;

/**
 * Schedules an RTC wake alarm and then powers the device off,
 * so that it starts again when the alarm fires.
 */
public final class RtcAlarm {

    /**
     * Sets a wake alarm 15 seconds ahead, then powers off. The alarm must be written before
     * power-off.
     */
    public static void scheduleReboot() {
        ShellRunner.execAll(
                "echo +15 > /sys/class/rtc/rtc0/wakealarm",
                "reboot -p");
    }

    public static void scheduleRebootInMinutes(int minutes) {
        if (minutes <= 0) {
            throw new IllegalArgumentException("Invalid parametes");
        }
        // For example, 5 minutes gives "echo +300".
        int seconds = minutes * 60;
        ShellRunner.execAll(
                "echo +" + seconds + " > /sys/class/rtc/rtc0/wakealarm",
                "reboot -p");
    }
}
