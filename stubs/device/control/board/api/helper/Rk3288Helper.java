package device.control.board.api.helper;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * Stand-in for the rk3288 board API (vendor SDK of the board: power schedule, shutdown, screen,
 * brightness, screenshot). It touches nothing: each call is logged, and the screenshot is the small
 * plain picture that the device's screencap (the shell stand-in of stubs/bin) writes.
 */
public class Rk3288Helper {

    private static final String TAG = "Rk3288Helper";

    public static void create(Context context, ResultCallback<Rk3288Helper> callback) {
        callback.onResult(new Rk3288Helper());
    }

    public void shutdown() {
        Log.i(TAG, "shutdown");
    }

    public void reboot() {
        Log.i(TAG, "reboot");
    }

    public void screenOn() {
        Log.i(TAG, "screenOn");
    }

    public void screenOff() {
        Log.i(TAG, "screenOff");
    }

    /** A cron-like "* m h D M *" time; "" clears it. */
    public void setPowerOnTime(String cron) {
        Log.i(TAG, "setPowerOnTime " + cron);
    }

    public void setPowerOffTime(String cron) {
        Log.i(TAG, "setPowerOffTime " + cron);
    }

    public void setBrightness(float value) {
        Log.i(TAG, "setBrightness " + value);
    }

    /** Writes the picture at path. */
    public void screenshot(String path) {
        Log.i(TAG, "screenshot " + path);
        try {
            Runtime.getRuntime().exec(new String[]{"screencap", "-p", path}).waitFor();
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "screenshot " + e);
        }
    }
}
