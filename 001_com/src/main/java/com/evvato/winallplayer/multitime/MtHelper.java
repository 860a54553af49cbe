/*
 * Static helper taking a timestamp and an operation code; a null timestamp returns at once.
 */
package com.evvato.winallplayer.multitime;

import java.util.Date;

public class MtHelper {

    public static void execAt(Date ts, int fun) {
        if(ts == null)
            return;
        Date now_ts = new Date(System.currentTimeMillis());
        ts.compareTo(now_ts);
    }
}
