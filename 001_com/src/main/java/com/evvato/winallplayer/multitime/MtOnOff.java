/*
 * Keeps only the power-on and power-off items of a schedule, sorts them by start time and splits
 * them at the current time into past and future. The last past item gives the device's current
 * state. The nearest future off and on times then decide which of the four setNow helpers is
 * called. setNowOffUntil and setNowOffAlways write weekday windows through BoardPower, each in
 * group DEFAULT_GROUP for days 1 to 7.
 */
package com.evvato.winallplayer.multitime;

import com.common.util.DebugLog;
import com.evvato.winallplayer.multitime.BoardPower.PowerOnOffGroup;
import com.evvato.winallplayer.multitime.entity.MtInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MtOnOff {
    /**
     * Serves only as the outer instance needed to create PowerOnOffGroup inner objects.
     */
    static BoardPower boardPower = new BoardPower();

    public static void clean() {

    }

    /**
     * Writes nothing when the info has no items or none of them is power on or off.
     */
    public static void loadInfo(MtInfo info) {
        /*
        1. 取时间序列中操作类型为开关屏的信息；
        2. 判断时间序列；
        3. 执行；
        */
        ArrayList<MtInfo.MtItem> items = info.items;
        if (items == null || items.size() < 1)
            return;

        final ArrayList<MtInfo.MtItem> onOffItems = new ArrayList<>();
        for (MtInfo.MtItem item : items)
            if (item.operation == MtInfo.OPERATION_POWER_ON || MtInfo.OPERATION_POWER_OFF == item.operation)
                onOffItems.add(item);

        if(onOffItems.size()<1)
            return;

//      排序开关屏序列，按开始时间正序；
        Collections.sort(onOffItems, new Comparator<MtInfo.MtItem>() {
            @Override
            public int compare(MtInfo.MtItem o1, MtInfo.MtItem o2) {
                return o1.start.compareTo(o2.start);
            }
        });

        //按定时时间分，过去和未来

        Date now_ts = new Date(System.currentTimeMillis());
        ArrayList<MtInfo.MtItem> timeLapse = new ArrayList<>();
        ArrayList<MtInfo.MtItem> timeFork = new ArrayList<>();
        for (MtInfo.MtItem item : onOffItems) {
            // An item starting exactly now counts as future.
            if (item.start.compareTo(now_ts) < 0)
                timeLapse.add(item);
            else
                timeFork.add(item);
        }

//        三种情况
//        1. 现在时间前面的最后一个是关
//        2. 现在时间前面的最后一个是开
//        3. 现在时间前面没有
        MtInfo.MtItem aCV;
        if (timeLapse.size() > 0)
            aCV = timeLapse.get(timeLapse.size() - 1);
        else
            aCV = null;

//        取最一个操作
        if (aCV != null) {
//            取最一个关机
            if (aCV.operation == MtInfo.OPERATION_POWER_OFF) {
                // The last past action was off, so the device stays off until the nearest future
                // on, or with no end when no on follows.
                MtInfo.MtItem nOv = null;
//                取最近的打开
                for (int i = 0; i < timeFork.size(); i++) {
                    MtInfo.MtItem item = timeFork.get(i);
                    if (item.operation == MtInfo.OPERATION_POWER_ON) {
                        nOv = item;
                        break;
                    }
                }
                if (nOv != null)
                    setNowOffUntil(now_ts, nOv.start);
                else
                    setNowOffAlways(now_ts);
            }
//            取最一个开机
            else {
                // The last past action was on, so what matters is the next off and any on after
                // it.
                MtInfo.MtItem coF = null;
                MtInfo.MtItem cnO = null;
                boolean hasCnO = false;
                // cnO is overwritten by every off until an on follows one: future off 12:00, off
                // 13:00, on 14:00 give cnO 13:00 and coF 14:00. With no later on, cnO is the last
                // off in the list.
                for (MtInfo.MtItem item : timeFork) {
                    if (item.operation == MtInfo.OPERATION_POWER_OFF) {
                        cnO = item;
                        hasCnO = true;
                    }
                    if (hasCnO && item.operation == MtInfo.OPERATION_POWER_ON) {
                        coF = item;
                        break;
                    }
                }
                // No future off means the device just stays on, so nothing is written.
                if(cnO == null)
                    return;
                if (coF != null) {
                    setNowOn_UntilNextOff_TurnOnNextOn(now_ts, cnO.start, coF.start);
                }
                else{
                    setNowOn_UtilNextOff_ThenOffAlways(now_ts, cnO.start);
                }
            }
        }
//      最近的没有
        else {
//          取最近的开
            MtInfo.MtItem nO = null;
            // With nothing in the past, the device is treated as on, and the same search for the
            // next off and following on is used.
            MtInfo.MtItem cnO = null;
            boolean hasCnO = false;

            for (MtInfo.MtItem item : timeFork) {
                if (item.operation == MtInfo.OPERATION_POWER_OFF) {
                    cnO = item;
                    hasCnO = true;
                }
                if (hasCnO && item.operation == MtInfo.OPERATION_POWER_ON) {
                    nO = item;
                    break;
                }
            }

            if(cnO == null)
                return;
            if (nO != null)
                setNowOn_UntilNextOff_TurnOnNextOn(now_ts, cnO.start, nO.start);
            else
                setNowOn_UtilNextOff_ThenOffAlways(now_ts, cnO.start);
        }
    }


    private static void setNowOn_UtilNextOff_ThenOffAlways(Date now_ts, Date cnO_ts) {
    }

    private static void setNowOn_UntilNextOff_TurnOnNextOn(Date now_ts, Date cnO_ts, Date nO_ts) {
    }

    /**
     * When the on time is later today, today's window runs from that time to 24:00 and every other
     * weekday gets 00:00 to 24:00. For example, Tuesday 10:00 (day 3) with an on time of 18:30
     * that date stores "18:30"/"24:00" for day 3 and "00:00"/"24:00" for days 1, 2 and 4 to 7.
     * Otherwise nothing is written.
     */
    private static void setNowOffUntil(Date now_ts, Date nO_ts) {

//        单天设时间；
//        The board numbers the days 1 (Sunday) to 7 (Saturday); only an on time later today is set.
        int now_d = now_ts.getDay() + 1;

//        设置其他天为常开机
        if(nO_ts.getDate() == now_ts.getDate() && nO_ts.getTime() - now_ts.getTime() < 86400000L) {
            PowerOnOffGroup onTime = boardPower.new PowerOnOffGroup();
            onTime.mStartHour = nO_ts.getHours();
            onTime.mStartMin = nO_ts.getMinutes();
            onTime.mEndHour = 24;
            onTime.mEndMin = 0;
            onTime.mEnable = true;
            BoardPower.setPowerTimePref(now_d, PowerOnOffGroup.DEFAULT_GROUP, onTime);

            for (int day_i = 1; day_i <= 7; day_i++) {
                if(day_i != now_d) {
                    PowerOnOffGroup ptGroup = boardPower.new PowerOnOffGroup();
                    ptGroup.mEnable = true;
                    ptGroup.mStartHour = 0;
                    ptGroup.mStartMin = 0;
                    ptGroup.mEndHour = 24;
                    ptGroup.mEndMin = 0;
                    BoardPower.setPowerTimePref(day_i, PowerOnOffGroup.DEFAULT_GROUP, ptGroup);
                }
            }
        }
    }



    /**
     * Every weekday gets an enabled window whose start and end are both 00:00, stored as "00:00"
     * and "00:00".
     */
    private static void setNowOffAlways(Date now_ts) {
        int cycle = 7;
        for (int day_i = 1; day_i <= cycle; day_i++) {
            PowerOnOffGroup ptGroup = boardPower.new PowerOnOffGroup();
            ptGroup.mEnable = true;
            ptGroup.mStartHour = 0;
            ptGroup.mStartMin = 0;
            DebugLog.debug("开机时间: 周" + day_i +
                    ",  时间>" + ptGroup.mStartHour  + ":" + ptGroup.mStartMin);
            ptGroup.mEndHour = 0;
            ptGroup.mEndMin = 0;
            DebugLog.debug("关机时间: 周" + day_i +
                    ",  时间>" + ptGroup.mEndHour  + ":" + ptGroup.mEndMin);
            BoardPower.setPowerTimePref(day_i, PowerOnOffGroup.DEFAULT_GROUP, ptGroup);
        }
    }
}
