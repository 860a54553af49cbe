package com.evvato.netservice;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the net service app's file-transfer service (package com.evvato.netservice, action
 * com.evvato.NiisFileTransferService). Its binder answers the transactions of
 * com.evvato.filetransfer.aidl.FileTransferService (1 register, 2 unregister, 3 session id,
 * 4 transfer list, 5 task state) and keeps what it was asked; sendProgress() and sendState()
 * broadcast a transfer's progress and the service's state as that program does. The transfer list
 * it answers is what the test or driver puts in transfers.
 */
public class FileTransferStandIn extends Binder {

    public static final String DESCRIPTOR = "com.evvato.filetransfer.aidl.FileTransferService";
    public static final String SESSION_ID = "1";

    /** "fileMsg&&taskMsg" of each register and unregister call, in order. */
    public final List<String> registered = new ArrayList<>();
    public final List<String> unregistered = new ArrayList<>();
    /** The last setTaskState: {wifiMode 1/0, wifiListNo}. */
    public int[] taskState;
    /** Parcelable transfer messages answered to getTransferList. */
    public final List<Parcelable> transfers = new ArrayList<>();

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                registered.add(data.readString() + "&&" + data.readString());
                break;
            case 2:
                unregistered.add(data.readString() + "&&" + data.readString());
                break;
            case 3:
                reply.writeNoException();
                reply.writeString(SESSION_ID);
                return true;
            case 4:
                reply.writeNoException();
                reply.writeInt(transfers.size());
                for (Parcelable transfer : transfers) {
                    reply.writeInt(1);
                    transfer.writeToParcel(reply, 0);
                }
                return true;
            case 5:
                taskState = new int[]{data.readInt(), data.readInt()};
                break;
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }

    /** A transfer's progress, to the receiver registered for that file and local path. */
    public static void sendProgress(Context context, String fileMsg, String taskMsg, int state,
                                    long completeLength, long fileLength) {
        Intent intent = new Intent("com.evvato.FileTransferService" + SESSION_ID + "." + fileMsg + "." + taskMsg);
        intent.putExtra("state", state);
        intent.putExtra("fileName", fileMsg);
        intent.putExtra("localFilePath", taskMsg);
        intent.putExtra("completeLength", completeLength);
        intent.putExtra("fileLength", fileLength);
        intent.putExtra("isMD5", false);
        intent.putExtra("isDownload", true);
        context.sendBroadcast(intent, "com.permission.MyBroadcast");
    }

    /** The service's own state (e.g. 10 or 3 after it came back). */
    public static void sendState(Context context, int state, int reCount, int waitTime) {
        Intent intent = new Intent("FILETRANSFER_STATE_ACTION." + SESSION_ID);
        intent.putExtra("state", state);
        intent.putExtra("reCount", reCount);
        intent.putExtra("waitTime", waitTime);
        context.sendBroadcast(intent, "com.permission.MyBroadcast");
    }
}
