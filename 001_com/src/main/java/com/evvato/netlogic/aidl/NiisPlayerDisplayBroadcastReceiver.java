/*
 * register saves the callback and registers for "CMD_STATE_ACTION" plus the actions added by both
 * configureFilter hooks and by addPrefixedActions, guarded by "com.permission.MyBroadcast".
 * unregister clears the callback. Each reply is rebuilt into a ControlPackHead from intent extras,
 * with the byte arrays "param0" through "param(N-1)".
 */
package com.evvato.netlogic.aidl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.control.protocol.packet.ControlPackHead;
import com.evvato.netlogic.mutil.NetServiceIntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes network reply broadcasts to the registered callback or to NetServiceClient, and state
 * broadcasts to onStateChanged.
 */
public abstract class NiisPlayerDisplayBroadcastReceiver extends BroadcastReceiver {

    public abstract void onStateChanged(int state,int recount,int wait);
    private MultNetServiceAidl callback;
    /**
     * Kept so that subclasses overriding the IntentFilter signature still add their actions;
     * register calls both overloads.
     */
    @Deprecated
    public void configureFilter(IntentFilter filter) {}

    public void configureFilter(NetServiceIntentFilter filter) {}

    public void unregister(Context context){
        callback = null;
        context.unregisterReceiver(this);
    }
    public void register(Context context,MultNetServiceAidl callback){
        this.callback = callback;
        NetServiceIntentFilter filter = new NetServiceIntentFilter();
        filter.addAction("CMD_STATE_ACTION");
        // The cast selects the deprecated overload at compile time, and the next line calls the
        // other. Both run before registerReceiver, which reads the filter.
        configureFilter((IntentFilter) filter);
        configureFilter(filter);
        filter.addPrefixedActions(null);
        context.registerReceiver(this,filter,
                "com.permission.MyBroadcast",null );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A substring test, so any action such as "Action.NIIS.network.273.1" matches.
        if (intent.getAction().contains("Action.NIIS.network.")) {
            ControlPackHead head = new ControlPackHead();
            // A missing "Context" extra defaults to 0, which falls in the range handled by this
            // receiver's callback.
            head.setTime(intent.getIntExtra("Context", 0));
            // Missing header extras get the sentinels 0x7fff and 0x7fffffff.
            head.setProtocol(intent.getShortExtra("Protocol", (short) 0x7fff));
            head.setCommand(intent.getShortExtra("Command", (short) 0x7fff));
            head.setParamCount(intent.getShortExtra("ParamCount", (short) 0x7fff));
            head.setDataSize(intent.getIntExtra("DataSize", 0x7fffffff));
            head.setReturnValue(intent.getIntExtra("iReturn", 0x7fffffff));
            List<byte[]> list = new ArrayList<>();
            // With "ParamCount" absent the default is 0x7fff, so 32767 entries are added, each
            // null where the extra is missing.
            for (int i = 0; i < head.getParamCount(); i++) {
                byte[] data = intent.getByteArrayExtra("param" + i);
                list.add(data);
            }
            // Context values from 0 to 134567 go to this receiver's callback; all others go to the
            // request table in NetServiceClient.
            if(head.getTime()>= 0 && head.getTime() <= 134567) {
                if(callback != null){
                    // Once unregister has cleared the callback, replies in this range are dropped.
                    callback.requesReturn(head,list);
                }
            } else
                NetServiceClient.getInstance().dispatchReturn(head, list);

        }else if(intent.getAction().equals("CMD_STATE_ACTION")){
            // Missing extras give state 0, and reCount and waitTime -1.
            onStateChanged(intent.getIntExtra("state",0),intent.getIntExtra("reCount",-1),intent.getIntExtra("waitTime",-1));
        }


    }
}
