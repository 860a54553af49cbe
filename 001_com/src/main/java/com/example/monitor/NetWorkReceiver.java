/*
 * Hands each received broadcast to NetworkChecker.check. The two static helpers show or hide the
 * no-network icon by starting NoNetWorkService with a boolean "isShow" extra, which the service
 * reads in onStartCommand.
 */
package com.example.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratania.NetworkChecker;

public class NetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkChecker.check(context);
    }


    /**
     * The first startService call also creates the service, which adds the overlay before the
     * extra is applied.
     */
    public static void showNoNetWorkIcon(Context context) {
        Intent intent = new Intent(context, NoNetWorkService.class);
        intent.putExtra("isShow", true);
        context.startService(intent);
    }

    public static void  hideNoNetWorkIcon(Context context){
        Intent intent = new Intent(context, NoNetWorkService.class);
        intent.putExtra("isShow", false);
        context.startService(intent);
    }
}
