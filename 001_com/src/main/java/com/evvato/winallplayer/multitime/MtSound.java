/*
 * Keeps at most one pending MtTimer for the items it is given. loadInfo cancels that timer, picks
 * the first item in list order that starts after now, and starts a new timer for it with the
 * item's operation and floatControl. cancel stops the pending timer without choosing another.
 */
package com.evvato.winallplayer.multitime;

import android.util.Log;

import com.common.util.DebugLog;
import com.evvato.winallplayer.multitime.entity.MtInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MtSound implements Cancelable{
    private static MtSound instance;
    public synchronized static MtSound getInstance () {
        if (instance == null) {
            instance = new MtSound();
        }

        return instance;
    }

    MtTimer timer;

    @Override
    public void cancel() {
        if (timer != null)
            timer.cancel();
    }

    public void loadInfo (ArrayList<MtInfo.MtItem> itemList) {

        if (timer != null)
            timer.cancel();

        if (itemList == null || itemList.size() < 1)
            return;

        MtInfo.MtItem nextItem = null;

        Date now = new Date();
        for(MtInfo.MtItem item : itemList) {
            // An item starting exactly now is skipped; only strictly later starts qualify.
            if (item.start.compareTo(now) > 0) {
                nextItem = item;
                break;
            }
        }

        if(nextItem != null) {
            // The pattern uses hh, the 12-hour clock with no AM/PM marker, so 15:00 and 03:00 log
            // alike.
            Log.i("sound MtTimer", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINA).format(nextItem.start));

            timer = new MtTimer(nextItem.start, nextItem.operation, (int)nextItem.floatControl);
            DebugLog.debug("开启多时段事项: 类型" + nextItem.operation + ", 时间" + nextItem.start);
            timer.start();
        }
    }
}
