/*
 * Holds one MtTimer, for the first scheduled item after now, and replaces it whenever a new item
 * list is loaded; the one shared instance comes from getInstance.
 */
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

    /**
     * Takes the first item in list order whose start is after now, so the list is expected sorted
     * by start: with starts 09:00, 12:00 and 15:00 at 10:30 it picks 12:00. An item starting
     * exactly now is skipped. The old timer is cancelled before the empty check, so an empty list
     * just clears the schedule.
     */
    public void loadInfo(ArrayList<MtInfo.MtItem> itemList) {
        //释放上次trigger信息
        if (this.timer != null)
            this.timer.cancel();
        if (itemList == null || itemList.size() < 1)
            return;
        //最下的trigger，现在时间之后
        MtInfo.MtItem nextItem = null;
        Date now = new Date();
        for(MtInfo.MtItem item : itemList) {
            if(item.start.compareTo(now) > 0) {
                nextItem = item;
                break;
            }
        }
        if(nextItem != null) {
            // 添加定时器
            Log.i("download MtTimer", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINA).format(nextItem.start));
            // floatControl is narrowed to int, dropping any fraction.
            this.timer = new MtTimer(nextItem.start, nextItem.operation, (int)nextItem.floatControl);
            this.timer.start();
        }
    }
}
