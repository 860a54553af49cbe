package com.telteren.android.tv;

import android.util.Log;

import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.vo.TvOsType;

import device.input.InputSignal;

/**
 * Stand-in for the MStar TV SDK's common manager (package renamed com.telteren): the board's
 * inputs 0..44, which of them carry a signal (device.input.InputSignal) and the one selected. The
 * board powers on to input 34, its own storage (Android) picture.
 */
public class TvCommonManager {
    private static final int INPUT_COUNT = 45;
    private static final int POWER_ON_INPUT = 34;
    private static TvCommonManager instance;
    private int current = POWER_ON_INPUT;

    public static synchronized TvCommonManager getInstance() {
        if (instance == null) {
            instance = new TvCommonManager();
        }
        return instance;
    }

    public int getCurrentTvInputSource() {
        return current;
    }

    public boolean[] GetInputSourceStatus() {
        boolean[] status = new boolean[INPUT_COUNT];
        for (int input : InputSignal.present()) {
            if (input >= 0 && input < INPUT_COUNT) {
                status[input] = true;
            }
        }
        return status;
    }

    public void setInputSource(int input) {
        Log.i("TvCommonManager", "setInputSource " + input);
        current = input;
        TvManager.getInstance().getPlayerManager().refresh();
    }

    public TvOsType.EnumInputSource getPowerOnSource() {
        return TvOsType.EnumInputSource.of(POWER_ON_INPUT);
    }
}
