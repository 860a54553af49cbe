/*
 * Listens for the "Action.NIIS.network.273.1" broadcast, parses the bytes in extra "param0" as a
 * ResultPacket and passes its result code to the subclass's onAuthorizationResult. register must
 * come before unregister, because unregister uses the context that register stores.
 */
package com.evvato.initnetstate.authorization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.control.protocol.packet.ResultPacket;

public abstract class AuthorizationReceiver extends BroadcastReceiver {
    public abstract void onAuthorizationResult(int packetresult);
    private Context context;
    public void unregister(){
        // This uses the context stored by register, so calling it first throws
        // NullPointerException.
        context.unregisterReceiver(this);
    }
    public void register(Context context){
        this.context=context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action.NIIS.network.273.1");
        // The system delivers only broadcasts from senders that hold "com.permission.MyBroadcast".
        context.registerReceiver(this,intentFilter,
                "com.permission.MyBroadcast",null );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ResultPacket resultPacket = new ResultPacket();
        resultPacket.parse(intent.getByteArrayExtra("param0"));
        onAuthorizationResult(resultPacket.getResult());
    }
}
