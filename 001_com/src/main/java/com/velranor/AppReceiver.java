package com.velranor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.bratania.NetworkChecker;
import com.evvato.remote.RemoteManager;

public class AppReceiver extends BroadcastReceiver {
    private int volume=0;
    private int lowerVolume;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AppReceiver", "接收广播------------------");
        if (intent==null)
            return;

        NetworkChecker.check(context);
        if (!Build.DEVICE.equals("LgHi3751V310_1024M"))
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("lower_brightness", Context.MODE_PRIVATE);
        volume=(sharedPreferences.getInt("volume",0));
        lowerVolume = sharedPreferences.getInt("lowerVolume",0);
        RemoteManager.setVolume(context,volume,lowerVolume);
    }
}
