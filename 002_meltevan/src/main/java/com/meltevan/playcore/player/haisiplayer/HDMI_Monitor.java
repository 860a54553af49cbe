/*
 * Polls the platform's list of available input sources on a java.util.Timer and reports either the
 * first source in the list or that the list is null or empty, through a caller-supplied callback.
 * The first check runs at once and then repeats every mDelay milliseconds until cancelTiming.
 * Callbacks run on the timer's background thread, so receivers must move view work to their own
 * thread.
 */
package com.meltevan.playcore.player.haisiplayer;

import android.util.Log;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.SourceManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HDMI_Monitor {

    private static Timer mTimer;
    private static SourceManager mSourceManager;


    public interface OnCurrSourceCallBack {
        void currSourceCallBack(int source);

        void currSourceEmptyCallBack();
    }


    public static void initTiming(OnCurrSourceCallBack mOnCurrSourceCallBack, long mDelay) {
        startTiming(mDelay, mOnCurrSourceCallBack);
    }

    private static void startTiming(long mDelay, OnCurrSourceCallBack mOnCurrSourceCallBack) {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ArrayList<Integer> sourceList = HitvManager.getInstance().getSourceManager().getAvailSourceList();
                if (sourceList != null && sourceList.size() > 0) {
                    Log.i("HDMI_Monitor", "当前通道不为空");
                    // Only index 0 is reported; any further sources are ignored.
                    mOnCurrSourceCallBack.currSourceCallBack(sourceList.get(0));
                } else {
                    Log.i("HDMI_Monitor", "当前通道为空");
                    mOnCurrSourceCallBack.currSourceEmptyCallBack();
                }
            }
        }, 0, mDelay);
    }

    public static void cancelTiming() {
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the field makes a second call do nothing.
            mTimer = null;
        }
    }


}
