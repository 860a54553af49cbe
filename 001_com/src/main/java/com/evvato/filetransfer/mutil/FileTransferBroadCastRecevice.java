/*
 * Receives the progress broadcasts of one transfer and hands them to a private looper thread. That
 * thread unpacks the extras and calls every listener. For any state outside a small kept set, it
 * then asks the TransferCanceller to stop the transfer. register sets the action from the session
 * suffix, file and task. stop quits the looper, clears the listeners and unregisters the receiver.
 */
package com.evvato.filetransfer.mutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvato.filetransfer.consts.TransferCallback;
import com.evvato.filetransfer.consts.TransferCanceller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广播接收器 文件传输处理
 */
public class FileTransferBroadCastRecevice extends BroadcastReceiver {
    private Context context;
    private List<TransferCallback> listeners = new CopyOnWriteArrayList<TransferCallback>();
    private Handler handler;
    private String actionSuffix;

    private TransferCanceller transferHandler;

    public FileTransferBroadCastRecevice(TransferCanceller transferHandler,
                                         String actionSuffix) {

        this.actionSuffix = actionSuffix;
        this.transferHandler = transferHandler;
        // The handler is created on the new thread, so until that thread has run, handler is null
        // and onReceive drops incoming broadcasts.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                handler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        Intent intent = (Intent) msg.obj;
                        int state = intent.getIntExtra("state", 0);
                        // The "fileName" and "localFilePath" extras are used as the file and task
                        // strings, so they must match the values the manager used to build this
                        // receiver's key.
                        String fileMsg = intent.getStringExtra("fileName");
                        String taskMsg = intent.getStringExtra("localFilePath");
                        long completedLength = intent.getLongExtra("completeLength", 0);
                        long fileSize = intent.getLongExtra("fileLength", 0);
                        boolean isMD5 = intent.getBooleanExtra("isMD5", false);
                        boolean isDown = intent.getBooleanExtra("isDownload", false);

                        for (TransferCallback listener : listeners) {
                            listener.onTransferUpdate(state, fileMsg, taskMsg,
                                    completedLength, fileSize, isMD5, isDown);
                        }
                        // The transfer stays active only for the states listed here; any other
                        // state is passed to the listeners first and then ends the transfer
                        // through stopTransfer.
                        if (state == 100000 || state == 100001
                                || state == 100002 || state == 100006
                                || state == 100006 || state == 100006) {
                            ;
                        } else {
                            transferHandler.stopTransfer(fileMsg, taskMsg); // 其余状态下停止该传输
                        }

                    }
                };

                Looper.loop();
            }
        }.start();
    }

    public void release() {
        stop();
    }

    public void register(Context context, String fileMsg, String taskMsg) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        // For example, session "s1", file "a" and task "b" give
        // "com.evvato.FileTransferServices1.a.b". Senders must hold com.permission.MyBroadcast.
        intentFilter.addAction("com.evvato.FileTransferService" +
                actionSuffix + "." + fileMsg + "." + taskMsg);
        context.registerReceiver(this, intentFilter, "com.permission.MyBroadcast", null);
    }

    public void addListener(TransferCallback listener) {
        listeners.add(listener);
    }

    public void stop() {
        handler.getLooper().quit();
        listeners.clear();
        try {
            // IllegalArgumentException is ignored, which covers stopping twice and a receiver that
            // was never registered.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The Intent is passed as the message object, so the extras are read on the looper thread
        // rather than on the broadcast thread.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.obj = intent;
            handler.sendMessage(msg);
        }
    }

}
