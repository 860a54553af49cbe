package com.selnelor.android.tvapi;

import android.util.Log;

import com.selnelor.android.tvapi.vo.RectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import device.input.InputSignal;

/**
 * Stand-in for the HiSilicon TV middleware's source manager (HitvManager.getSourceManager): the
 * external sources that carry a signal (device.input.InputSignal), the source shown in each
 * window and the window's rectangle on the panel. Window 0's source is shown on the video plane
 * (InputSignal.plane) in its rectangle.
 */
public class SourceManager {
    private static final String TAG = "SourceManager";
    private final Map<Integer, Integer> current = new HashMap<Integer, Integer>();
    private RectInfo rect;

    public ArrayList<Integer> getAvailSourceList() {
        return new ArrayList<Integer>(InputSignal.present());
    }

    public void selectSource(int source, int window) {
        current.put(window, source);
        Log.i(TAG, "window " + window + " shows source " + source);
        showMain();
    }

    public void deselectSource(int source, boolean off) {
        current.values().remove(source);
        Log.i(TAG, "source " + source + " off");
        showMain();
    }

    public int getCurSourceId(int window) {
        Integer source = current.get(window);
        return source == null ? -1 : source;
    }

    public void setWindowRect(RectInfo rect, int window) {
        Log.i(TAG, "window " + window + " at " + rect);
        if (window == 0) {
            this.rect = rect;
            showMain();
        }
    }

    private void showMain() {
        Integer source = current.get(0);
        if (source == null || rect == null) {
            InputSignal.showOnPlane(null, 0, 0, 0, 0);
        } else {
            InputSignal.showOnPlane("SOURCE " + source, rect.getX(), rect.getY(), rect.getW(), rect.getH());
        }
    }
}
