package com.evvato.winallplayer.multitime;

import android.util.Log;

import com.evvato.winallplayer.multitime.entity.MtInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MtDownload implements Cancelable {

    MtTimer timer;

    private static MtDownload instance = null;

    public static MtDownload getInstance() {
        if (instance == null) {
            instance = new MtDownload();
        }
        return instance;
    }

    @Override
    public void cancel() {
        if (this.timer != null)
            this.timer.cancel();
    }

    public void loadInfo(ArrayList<MtInfo.MtItem> videos) {
        //释放上次trigger信息
        if (this.timer != null)
            this.timer.cancel();
        if (videos == null || videos.size() < 1)
            return;
        //最下的trigger，现在时间之后
        MtInfo.MtItem videoFinded = null;
        Date now = new Date();
        for(MtInfo.MtItem video : videos) {
            if(video.start.compareTo(now) > 0) {
                videoFinded = video;
                break;
            }
        }
        if(videoFinded != null) {
            // 添加定时器
            Log.i("download MtTimer", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINA).format(videoFinded.start));
            this.timer = new MtTimer(videoFinded.start, videoFinded.operation, (int)videoFinded.floatControl);
            this.timer.start();
        }
    }
}
