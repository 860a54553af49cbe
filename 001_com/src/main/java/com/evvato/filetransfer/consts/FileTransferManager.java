/*
 * Singleton client that binds to the remote file transfer service and tracks one broadcast
 * receiver per transfer, keyed as fileMsg + "&&" + taskMsg (file "a" and task "b" give "a&&b").
 * bind must run first, because register, cancel and the other calls need the service proxy set by
 * onServiceConnected. register creates the receiver, queues the key in pendingQueue and asks the
 * service to start the transfer. stopTransfer, cancel, cancelAll and release undo this. After a
 * service disconnect the manager rebinds, and the state receiver re-registers every tracked key
 * once the new service reports state 10 or 3.
 */
package com.evvato.filetransfer.consts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.aidl.FileTransferService;
import com.evvato.filetransfer.mutil.FileTransferBroadCastRecevice;
import com.evvato.monitor.AutoLaunchManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FileTransferManager implements TransferCanceller {

    private Context context;
    private boolean disconnected = false;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The state receiver is registered under the session id that the new service reports,
            // so state broadcasts are only heard once a proxy exists.
            FileTransferManager.this.service = FileTransferService.FileTransferServiceStub.asInterface(service);
            stateReceiver.register(context, getSessionId());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The flag tells stateReceiver to re-register all tracked transfers with the next
            // service instance; rebinding only happens while a context is still held.
            disconnected = true;
            FileTransferManager.this.service = null;
            if (context != null)
                bind(context);
        }
    };

    private FileStateBroadcastReceiver stateReceiver = new FileStateBroadcastReceiver() {

        @Override
        public void onStateChanged(int state, int reCount, int waitTime) {
            // Only the first state 10 or 3 after a disconnect acts, and clearing the flag stops
            // later broadcasts from re-registering the transfers again.
            if (!isFinishedState(state) || !disconnected)
                return;
            disconnected = false;
            synchronized (receivers) {
                for (Entry<String, FileTransferBroadCastRecevice> entry : receivers
                        .entrySet()) {
                    String key = entry.getKey();
                    // The key splits at its first "&&": "a&&b" gives file "a" and task "b".
                    String fileMsg = key.substring(0, key.indexOf("&&"));
                    String taskMessage = key.substring(key.indexOf("&&") + 2,
                            key.length());
                    try {
                        service.register(fileMsg, taskMessage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    private boolean isFinishedState(int state) {
        return (state == 10 || state == 3) ? true
                : false;
    }

    private FileTransferService service;

    private Map<String, FileTransferBroadCastRecevice> receivers = new HashMap<String, FileTransferBroadCastRecevice>();
    /**
     * Keys queued here are re-sent to the service when the batch queue calls consume; stopTransfer
     * drops a key from this queue so it is not re-sent.
     */
    private BatchQueue<String> pendingQueue = new BatchQueue<String>() {
        @Override
        public void consume(List<String> items) {
            for (String item : items) {
                String[] msg = item.split("&&");
                try {
                    service.register(msg[0], msg[1]);
                } catch (RemoteException e) {
                }
            }

        }
    };

    /**
     * Returns "" if the service call fails, including when no service is bound, so receivers then
     * listen on an action with an empty session part.
     */
    private String getSessionId() {
        String sessionId = "";
        try {
            sessionId = service.getServiceStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    private static FileTransferManager instance;

    private FileTransferManager() {

    }

    /**
     * There is no synchronization, so the first call is expected from a single thread; release
     * clears instance, so the next call builds a new manager.
     */
    public static FileTransferManager getInstance() {
        if (instance == null) {
            instance = new FileTransferManager();
        }
        return instance;
    }

    /**
     * 获取传输任务列表
     */
    public List<FileTransferMessage> getTransferList() {
        // Returns an empty list when unbound; after a RemoteException the empty list created first
        // is returned instead.
        if (service == null)
            return new ArrayList<FileTransferMessage>();
        List<FileTransferMessage> list = new ArrayList<FileTransferMessage>();
        try {
            list = service.getTransferList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 停止某一项任务
     *
     * @param fileMsg
     *            文件名称
     * @param taskMsg
     *            任务名称
     */
    @Override
    public void stopTransfer(String fileMsg, String taskMsg) {
        // Called from a receiver's handler thread on a state other than the ones it keeps; it
        // removes the key from the map and the queue and stops that receiver's looper.
        synchronized (receivers) {
            FileTransferBroadCastRecevice receiver = receivers.remove(fileMsg
                    + "&&" + taskMsg);
            pendingQueue.remove(fileMsg + "&&" + taskMsg);
            if (receiver != null) {
                receiver.stop();
            }
        }
    }

    /**
     * 设置网络模式
     */
    public void setNetworkMode(boolean wifiMode, int wifiListNo) {
        try {
            // When no service is bound the NullPointerException is swallowed, so the call does
            // nothing.
            service.setTaskState(wifiMode, wifiListNo);
        } catch (RemoteException e) {

        } catch (NullPointerException e) {

        }
    }

    /**
     * 绑定 service
     */
    public boolean bind(Context context) {
        boolean flag = false;
        try {

            Intent serviceIntent = new Intent();
            serviceIntent.setPackage("com.evvato.netservice");
            serviceIntent
                    .setAction("com.evvato.NiisFileTransferService");
            this.context = context;
            Intent explicitServiceIntent = AutoLaunchManager
                    .resolveExplicitIntent(context, serviceIntent);
            if (explicitServiceIntent != null) {
                flag = context.bindService(explicitServiceIntent, connection,
                        Context.BIND_AUTO_CREATE);
            } else {
                flag = context.bindService(serviceIntent, connection,
                        Context.BIND_AUTO_CREATE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 注册下载文件事件和状态改变事件
     */
    public boolean register(final String fileMsg, final String taskMsg,
                            final TransferCallback callback) {
        // With no service this starts a bind and returns false, and the caller must register again
        // after connecting; every other path returns true, even after a RemoteException.
        try {
            if (service == null) {
                bind(context);
                return false;
            }
            synchronized (receivers) {
                // A second register for the same file and task only adds its callback to the
                // existing receiver, so the service is asked to start each key once while it is
                // tracked.
                if (receivers.get(fileMsg + "&&" + taskMsg) == null) {
                    FileTransferBroadCastRecevice receiver = new FileTransferBroadCastRecevice(
                            this, getSessionId());
                    receiver.addListener(callback);
                    receivers.put(fileMsg + "&&" + taskMsg, receiver);

                    // 队列依次处理
                    pendingQueue.enqueue(fileMsg + "&&" + taskMsg);
                    // The receiver is registered before the service starts the transfer, so the
                    // first update broadcasts can be caught.
                    receiver.register(context, fileMsg, taskMsg);
                    service.register(fileMsg, taskMsg);

                } else {
                    receivers.get(fileMsg + "&&" + taskMsg).addListener(
                            callback);
                }
            }

        } catch (RemoteException e) {

            e.printStackTrace();

        } catch (NullPointerException e) {

        }

        return true;

    }

    /**
     * 停止所有任务
     */
    public void cancelAll() {
        if (this.service == null) {
            return;
        }

        // A ConcurrentModificationException restarts the whole pass, which sends unregister again
        // for entries already handled.
        try {
            synchronized (receivers) {
                Set<Entry<String, FileTransferBroadCastRecevice>> entrySet = receivers
                        .entrySet();
                for (Entry<String, FileTransferBroadCastRecevice> entry : entrySet) {
                    String key = entry.getKey();
                    String[] split = key.split("&&");
                    try {
                        service.unregister(split[0], split[1]);
                        FileTransferBroadCastRecevice receiver = entry
                                .getValue();
                        if (receiver != null)
                            receiver.release();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            cancelAll();
        }

        // The map is cleared outside the lock, even when service calls failed for some entries.
        receivers.clear();
    }

    /**
     * 停止某一项任务
     */
    public void cancel(String fileMsg, String taskMsg) {
        // Unlike stopTransfer, this path holds no lock on receivers and leaves pendingQueue
        // unchanged.
        if (this.service == null) {
            return;
        }
        try {
            FileTransferBroadCastRecevice receiver = null;
            try {
                service.unregister(fileMsg, taskMsg);
            } catch (NullPointerException e) {

            }
            receiver = receivers.remove(fileMsg + "&&" + taskMsg);
            if (receiver != null)
                receiver.release();

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 取消所有任务  广播接受者  服务连接
     */
    public void release() {
        // Order: transfers are cancelled while the service is still bound, then the state receiver
        // is dropped, the service unbound, and the singleton reset.
        cancelAll();
        if (stateReceiver != null) {
            stateReceiver.unregister();
        }

        if (connection != null && context != null) {
            context.unbindService(connection);
        }
        this.context = null;
        instance = null;
    }

}
