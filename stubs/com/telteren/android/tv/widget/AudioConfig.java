package com.telteren.android.tv.widget;

import android.content.Context;
import android.util.Log;

import com.telteren.android.tv.TvCommonManager;

/**
 * Stand-in for the MStar TV SDK's audio path of the TV picture (package renamed com.telteren):
 * create routes the selected input's sound to the speakers, release gives them back.
 */
public class AudioConfig {
    private final Context context;

    public AudioConfig(Context context) {
        this.context = context;
    }

    public void create() {
        Log.i("AudioConfig", "sound of input " + TvCommonManager.getInstance().getCurrentTvInputSource() + " on");
    }

    public void release() {
        Log.i("AudioConfig", "sound of the TV input off");
    }
}
