package com.telteren.android.tvapi.common;

import android.util.Log;

import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.vo.EnumScalerWindow;
import com.telteren.android.tvapi.common.vo.VideoWindowType;

/**
 * Stand-in for the MStar TV SDK's picture manager (package renamed com.telteren): the scaler
 * window that the TV picture is scaled into; scaleWindow applies the rectangle given last.
 */
public class PictureManager {
    private EnumScalerWindow window;
    private VideoWindowType rect;

    public void selectWindow(EnumScalerWindow window) throws TvCommonException {
        this.window = window;
    }

    public void setDisplayWindow(VideoWindowType rect) throws TvCommonException {
        this.rect = rect;
    }

    public void scaleWindow() throws TvCommonException {
        if (window == null || rect == null) {
            throw new TvCommonException("no window selected");
        }
        Log.i("PictureManager", "scaleWindow " + window + " " + rect.x + "," + rect.y + " " + rect.width + "x" + rect.height);
        TvManager.getInstance().getPlayerManager().refresh();
    }
}
