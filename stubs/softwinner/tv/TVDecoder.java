package softwinner.tv;

import android.graphics.Canvas;
import android.util.Log;
import android.view.Surface;

import device.input.InputSignal;

/**
 * Stand-in for the Allwinner board's TV-in decoder: connect takes the input, startDecoder shows
 * its picture (device.input.InputSignal) on the preview surface, stopDecoder and disconnect end
 * it. setColor keeps the picture's four colour settings.
 */
public class TVDecoder {
    private static final String TAG = "TVDecoder";
    private Surface display;
    private boolean connected;
    private boolean decoding;

    public void connect(int a, int b, int c, int d) {
        Log.i(TAG, "connect " + a + "," + b + "," + c + "," + d);
        connected = true;
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        connected = false;
    }

    public void setPreviewDisplay(Surface surface) {
        display = surface;
    }

    public void startDecoder() {
        decoding = connected;
        Log.i(TAG, "startDecoder " + (decoding ? "TV-IN" : "no input"));
        if (decoding && display != null && display.isValid()) {
            Canvas canvas = display.lockCanvas(null);
            InputSignal.draw(canvas, "TV-IN", 0);
            display.unlockCanvasAndPost(canvas);
        }
    }

    public void stopDecoder() {
        Log.i(TAG, "stopDecoder");
        decoding = false;
    }

    public void setColor(int brightness, int contrast, int saturation, int hue) {
        Log.i(TAG, "setColor " + brightness + "," + contrast + "," + saturation + "," + hue);
    }
}
