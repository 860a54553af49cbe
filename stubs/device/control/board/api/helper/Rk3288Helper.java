package device.control.board.api.helper;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the rk3288 board API (vendor SDK of the board: power schedule, shutdown, screen,
 * brightness, screenshot). It touches nothing: each call is logged, and the screenshot is a small
 * plain picture (a 4x4 grey PNG, as the screencap stand-in of stubs/bin writes).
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
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(PICTURE, Base64.DEFAULT));
        } catch (IOException e) {
            Log.w(TAG, "screenshot " + e);
        }
    }

    private static final String PICTURE =
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mNoaGj4j4wZSBcAAEKHJ/FgtvAuAAAAAElFTkSuQmCC";
}
