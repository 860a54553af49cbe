/*
 * Keeps at most one MtTimer, which fires the next item. Each loadInfo cancels the previous timer
 * before choosing a new one, so a reload replaces the pending action rather than adding to it.
 */
package com.evvato.winallplayer.multitime;

import com.evvato.winallplayer.multitime.entity.MtInfo;

import java.util.ArrayList;
import java.util.Date;

public class MtScreen implements Cancelable {
    private static MtScreen instance;
    public synchronized static MtScreen getInstance () {
        if (instance == null) {
            instance = new MtScreen();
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
            // Only a start strictly after now qualifies, and the first such item in list order
            // wins; it is the earliest only if the list is in start order.
            if (item.start.compareTo(now) > 0) {
                nextItem = item;
                break;
            }
        }

        if(nextItem != null) {
            timer = new MtTimer(nextItem.start, nextItem.operation, (int)nextItem.floatControl);
            timer.start();
        }
    }
}
