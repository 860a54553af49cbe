package com.telteren.android.tvapi.common;

import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;

import com.telteren.android.tv.TvCommonManager;
import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.vo.EnumScreenMuteType;
import com.telteren.android.tvapi.common.vo.TvOsType;

import device.input.InputSignal;

/**
 * Stand-in for the MStar TV SDK's player manager (package renamed com.telteren): the surface the
 * TV picture is shown on. It shows the selected input's picture (device.input.InputSignal), the
 * mute colour while muted, black when the input has no signal.
 */
public class PlayerManager {
    private SurfaceHolder display;

    public void setDisplay(SurfaceHolder holder) throws TvCommonException {
        Log.i("PlayerManager", "setDisplay");
        display = holder;
        refresh();
    }

    public boolean destoryDisplay(SurfaceHolder holder) throws TvCommonException {
        if (holder == null || holder != display) {
            return false;
        }
        display = null;
        return true;
    }

    /** Draws the picture again after the input, mute or window changed. */
    public void refresh() {
        int input = TvCommonManager.getInstance().getCurrentTvInputSource();
        EnumScreenMuteType mute = TvManager.getInstance().mute;
        int fill = mute == EnumScreenMuteType.E_BLUE ? Color.BLUE : Color.BLACK;
        if (mute == null && TvCommonManager.getInstance().GetInputSourceStatus()[input]) {
            fill = 0;
        }
        TvOsType.EnumInputSource source = TvOsType.EnumInputSource.of(input);
        String name = source == TvOsType.EnumInputSource.E_INPUT_SOURCE_NONE ? "INPUT" : source.name().substring(15);
        InputSignal.show(display, name + " " + input, fill);
    }
}
