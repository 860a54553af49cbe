/*
 * Sends a key code to broadcast receivers as the KEY_CODE extra of an intent carrying the shared
 * key-down action.
 */
package com.meltevan.playcore;

import android.content.Context;
import android.content.Intent;

public class KeyEventSender {


    public static void sendKeyDownEventBroadcast(int keyCode, Context mContext) {
        Intent broadcast = new Intent(GlobalConsts.KEY_DOWN_ACTION);
        broadcast.putExtra("KEY_CODE", keyCode);
        // Only receivers holding the named permission get this broadcast.
        mContext.sendBroadcast(broadcast, "com.permission.MyBroadcast");
    }



}
