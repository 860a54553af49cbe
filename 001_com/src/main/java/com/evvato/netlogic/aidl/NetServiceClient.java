/*
 * A singleton client that binds to the network service, sends request bytes through NetServiceAidl
 * and matches replies to callbacks. sendRequest stores a callback under the little-endian int in
 * the first four request bytes. dispatchReturn looks up the reply's time field, removes the entry
 * and calls the callback once. While unbound, sendRequest only reconnects and drops the request.
 * After release, getInstance builds a new client.
 */
package com.evvato.netlogic.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.common.util.ByteUtils;
import com.control.protocol.packet.ControlPackHead;
import com.evvato.monitor.AutoLaunchManager;

import java.util.List;

public class NetServiceClient {
    private NetServiceAidl service;
    private static NetServiceClient instance;
    private Context context;
    private NetServiceClient(){

    }

    /**
     * On disconnect it reconnects with the saved context; release clears that context, which ends
     * the reconnects.
     */
    private ServiceConnection connection =new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = NetServiceAidl.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if(context != null)
                connect(context);
        }
    };

    /**
     * Pending callbacks keyed by request id, each removed when its reply arrives.
     */
    private SparseArray<MultNetServiceAidl>
            listeners =new SparseArray<>();

    public static NetServiceClient getInstance(){
        // After release sets instance to null, the next call creates a fresh client.
        if(instance == null)
            instance = new NetServiceClient();
        return instance;
    }

    public void release(){
        if(connection != null && context != null)
            context.unbindService(connection);
        listeners.clear();
        listeners = null;
        context = null;
        instance = null;
    }
    public void dispatchReturn(ControlPackHead head, List<byte[]> datas) {

        // An unknown id is ignored. The entry is removed before the call, so each callback runs at
        // most once.
        MultNetServiceAidl aidl = listeners.get(head.getTime());
        if(aidl != null) {
            listeners.remove(head.getTime());
            aidl.requesReturn(head, datas);
        }
    }
    public  void sendRequest(byte [] bytes, MultNetServiceAidl callback) {
        if(this.service == null) {
            // The request is dropped, not queued. With no earlier connect the context is null, and
            // connect fails inside its catch and returns false.
            connect(context);
            return ;
        }
        // For example, bytes 01 00 00 00 give id 1. A request shorter than four bytes throws
        // ArrayIndexOutOfBoundsException.
        int contextId = ByteUtils.bytesToIntLe(new byte []{bytes[0],bytes[1],bytes[2],bytes[3]});
        // If the id is already pending, the earlier callback stays and this one is not stored.
        if(listeners.get(contextId) == null)
            listeners.append(contextId,callback);
        ByteArrayData byteArrayData = new ByteArrayData();
        byteArrayData.setData(bytes);
        try {
            // A RemoteException is only printed, and the callback stays in the table.
            service.sendData(byteArrayData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * 连接网络服务
     */
    public boolean connect(Context context){
        Intent serviceIntent = null;
        Intent explicitIntent = null;
        try{
            this.context = context;
            serviceIntent = new Intent();
            serviceIntent.setAction("com.evvato.NiisNetService");
            // setPackage limits resolution to that one package.
            serviceIntent.setPackage("com.evvato.netservice");
            explicitIntent = AutoLaunchManager.resolveExplicitIntent(context, serviceIntent);
            if(explicitIntent != null){
                // Starting before binding keeps the service alive after an unbind. Without a
                // single match, the implicit intent limited by package is used instead.
                context.startService(explicitIntent);
                return context.bindService(explicitIntent,connection, Context.BIND_AUTO_CREATE);
            }else{
                context.startService(serviceIntent);
                return context.bindService(serviceIntent,connection, Context.BIND_AUTO_CREATE);
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
