/*
 * Binder client side of a remote device-control service: reboot, shutdown, RTC time, an enabled
 * flag, a path, reset and a screenshot. Stub.asInterface turns an IBinder into a ReceiverCallback.
 * It returns the local object when one is registered under the descriptor, and otherwise wraps the
 * binder in Proxy. Each Proxy method obtains request and reply parcels, writes the interface token
 * and any argument, and sends its own fixed transaction code. It then rethrows any remote
 * exception and recycles both parcels. The token and codes must match the service side exactly.
 */
package com.ixranix.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReceiverCallback extends IInterface {

    public void reboot() throws RemoteException;

    public void setRtcTime(long time) throws RemoteException;

    public void setEnabled(boolean enabled) throws RemoteException;

    public void shutdown() throws RemoteException;

    public abstract void setPath(String path) throws RemoteException;

    public abstract void reset() throws RemoteException;

    public abstract Bitmap getScreenshot() throws RemoteException;

    public abstract static class Stub extends Binder implements ReceiverCallback {

        /**
         * A null binder yields null.
         */
        public static ReceiverCallback asInterface(IBinder mAidl) {
            if (mAidl == null) return null;
            // queryLocalInterface is non-null only when the binder is a local object registered
            // under this descriptor. In that case calls go straight to it, without parceling.
            IInterface mService = mAidl.queryLocalInterface("com.howfor.receiver.IReceiverAidl");
            if (mService != null && mService instanceof ReceiverCallback) {
                return (ReceiverCallback) mService;
            }
            // Each call makes a new Proxy, which holds nothing but the binder.
            return new Proxy(mAidl);
        }

        private static class Proxy implements ReceiverCallback {

            /**
             * Every transaction goes through this binder, and asBinder returns it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.howfor.receiver.IReceiverAidl");
                    // The boolean is sent as an int, 1 for true and 0 for false, so the service
                    // must read an int.
                    _data.writeInt(enabled ? 1 : 0);
                    // Flag 0 makes this a two-way call, so transact blocks until the service
                    // replies.
                    remote.transact(6, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply, before anything else
                    // is read.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setRtcTime(long time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.howfor.receiver.IReceiverAidl");
                    // The time is sent as a 64-bit long.
                    _data.writeLong(time);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reboot() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.howfor.receiver.IReceiverAidl");
                    // The request carries only the interface token, since this call has no
                    // arguments.
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.howfor.receiver.IReceiverAidl");
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPath(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.howfor.receiver.IReceiverAidl");
                    // writeString accepts null, which the service reads back as null.
                    _data.writeString(path);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.howfor.receiver.IReceiverAidl");
                    remote.transact(15, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bitmap getScreenshot() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.howfor.receiver.IReceiverAidl");
                    remote.transact(13, _data, _reply, 0);
                    _reply.readException();
                    // An int marker comes before the bitmap. Nonzero means a Bitmap parcel
                    // follows, and zero means the service returned null.
                    return _reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }

}
