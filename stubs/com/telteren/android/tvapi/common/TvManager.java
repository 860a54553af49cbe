package com.telteren.android.tvapi.common;

import android.util.Log;

import com.telteren.android.tv.TvCommonManager;
import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.vo.EnumScreenMuteType;
import com.telteren.android.tvapi.common.vo.TvOsType;

/**
 * Stand-in for the MStar TV SDK's TV manager (package renamed com.telteren): the selected input
 * (shared with TvCommonManager), the screen mute and the picture and player managers.
 */
public class TvManager {
    private static TvManager instance;
    private final PictureManager pictureManager = new PictureManager();
    private final PlayerManager playerManager = new PlayerManager();
    EnumScreenMuteType mute;

    public static synchronized TvManager getInstance() {
        if (instance == null) {
            instance = new TvManager();
        }
        return instance;
    }

    public void setVideoMute(boolean on, EnumScreenMuteType type, int delay, TvOsType.EnumInputSource source)
            throws TvCommonException {
        Log.i("TvManager", "setVideoMute " + on + " " + type);
        mute = on ? type : null;
        playerManager.refresh();
    }

    public TvOsType.EnumInputSource getCurrentInputSource() throws TvCommonException {
        return TvOsType.EnumInputSource.of(TvCommonManager.getInstance().getCurrentTvInputSource());
    }

    public void setInputSource(TvOsType.EnumInputSource source) throws TvCommonException {
        TvCommonManager.getInstance().setInputSource(source.value());
    }

    public PictureManager getPictureManager() {
        return pictureManager;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }
}
