/*
 * Client side of a binder interface. asInterface wraps a service IBinder in a Proxy, and every
 * Proxy method writes the interface token and its arguments into a Parcel, sends one transaction
 * by code, and rethrows any exception the service reported. Data parcels are always recycled after
 * sending, and each reply is recycled by the method that reads it.
 */
package com.evvato.filetransfer.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Hand-written binder interface of the net service's file-transfer service (action
 * com.evvato.NiisFileTransferService). The descriptor and the transaction codes must match the
 * remote service.
 */
public interface FileTransferService extends IInterface {

    String DESCRIPTOR = "com.evvato.filetransfer.aidl.FileTransferService";
    /**
     * Codes begin at 1, the value of Binder's FIRST_CALL_TRANSACTION; each must equal the number
     * the service uses for the same method.
     */
    int TRANSACTION_register = 1;
    int TRANSACTION_unregister = 2;
    int TRANSACTION_getServiceStatus = 3;
    int TRANSACTION_getTransferList = 4;
    int TRANSACTION_setTaskState = 5;

    /** Starts the transfer of fileMsg (the server's path) to taskMsg (the local path). */
    void register(String fileMsg, String taskMsg) throws RemoteException;

    void unregister(String fileMsg, String taskMsg) throws RemoteException;

    /** The session id, the part of the broadcast actions that names this connection. */
    String getServiceStatus() throws RemoteException;

    List<FileTransferMessage> getTransferList() throws RemoteException;

    /** Transfers on (wifiMode) with the speed or list number wifiListNo. */
    void setTaskState(boolean wifiMode, int wifiListNo) throws RemoteException;

    abstract class FileTransferServiceStub extends Binder implements FileTransferService {

        public static FileTransferService asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy, so callers must check the result.
            if (binder == null)
                return null;
            // A binder in the same process returns the local object directly.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof FileTransferService))
                return (FileTransferService) iInterface;
            else
                return new Proxy(binder);
        }

        private static class Proxy implements FileTransferService {

            /**
             * The remote service's binder; every transaction goes through it, and asBinder returns
             * it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /** Sends one transaction; the reply is read by the caller and then recycled. */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // flags 0 makes the call synchronous: it blocks until the service has filled
                    // reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply, so a remote
                    // failure surfaces here rather than as a bad read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the caller never receives the reply, so it is recycled here
                    // before rethrowing.
                    reply.recycle();
                    throw e;
                } finally {
                    // data is recycled on every path, so callers must not use it after passing it
                    // in.
                    data.recycle();
                }
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                // The token goes in before any argument so the receiving side can match it against
                // DESCRIPTOR.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void register(String fileMsg, String taskMsg) throws RemoteException {
                Parcel data = request();
                data.writeString(fileMsg);
                data.writeString(taskMsg);
                // register returns nothing, so the reply is only checked for an exception and then
                // recycled.
                transact(TRANSACTION_register, data).recycle();
            }

            @Override
            public void unregister(String fileMsg, String taskMsg) throws RemoteException {
                Parcel data = request();
                data.writeString(fileMsg);
                data.writeString(taskMsg);
                transact(TRANSACTION_unregister, data).recycle();
            }

            @Override
            public String getServiceStatus() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getServiceStatus, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<FileTransferMessage> getTransferList() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getTransferList, request());
                try {
                    // Each element is rebuilt with FileTransferMessage.CREATOR, and a list that
                    // was written as null comes back null.
                    return reply.createTypedArrayList(FileTransferMessage.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setTaskState(boolean wifiMode, int wifiListNo) throws RemoteException {
                Parcel data = request();
                // wifiMode goes as an int, 1 or 0, and the argument order must match the order in
                // which the service reads them.
                data.writeInt(wifiMode ? 1 : 0);
                data.writeInt(wifiListNo);
                transact(TRANSACTION_setTaskState, data).recycle();
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
