package com.evvato.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.control.protocol.packet.ControlPackHead;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.netlogic.aidl.MultNetServiceAidl;
import com.evvato.netlogic.aidl.NetServiceClient;
import com.evvato.netlogic.aidl.NiisPlayerDisplayBroadcastReceiver;
import com.evvato.winallplayer.multitime.MultiTime;

import java.util.List;

/**
 * 远控: links the app to the net service and hands the control end's commands (protocol 0x116) to
 * RemoteManager; also starts the log database and the schedule.
 */
public class RemoteService extends Service {

    private static final String TAG = "RemoteService";

    private final NiisPlayerDisplayBroadcastReceiver receiver = new NiisPlayerDisplayBroadcastReceiver() {
        @Override
        public void onStateChanged(int state, int recount, int wait) {
            Log.i(TAG, "net service state " + state + " recount " + recount + " wait " + wait);
        }
    };

    /** Each command goes to the handler whose reply carries the same command code. */
    private final MultNetServiceAidl commands = new MultNetServiceAidl() {
        @Override
        public void requesReturn(ControlPackHead head, List<byte[]> datas) {
            if (head.getProtocol() != 0x116) {
                return;
            }
            int contextId = head.getTime();
            Log.i(TAG, "command " + head.getCommand() + " Context " + contextId);
            switch (head.getCommand()) {
                case 0x0009:
                    RemoteManager.sendDeviceInfo(RemoteService.this, datas, contextId);
                    break;
                case 0x000D:
                    RemoteManager.sendScreenshot(RemoteService.this, datas, contextId);
                    break;
                case 0x0011:
                    RemoteManager.sendFileList(RemoteService.this, datas, contextId);
                    break;
                case 0x00CA:
                    RemoteManager.uploadLog(0, datas, contextId);
                    break;
                case 0x00C9:
                    RemoteManager.uploadLog(1, datas, contextId);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RemoteHelper.init(this);
        NetServiceClient.getInstance().connect(this);
        FileTransferManager.getInstance().bind(this);
        receiver.register(this, commands);
        MultiTime.getInstance().onBootComplete(this);
    }

    @Override
    public void onDestroy() {
        receiver.unregister(this);
        FileTransferManager.getInstance().release();
        NetServiceClient.getInstance().release();
        // RemoteHelper.shutdown() closes the log database.
        RemoteHelper.shutdown();
        super.onDestroy();
    }
}
