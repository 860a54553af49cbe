/*
 * A hand-written Binder interface with one call, sendData. Stub.asInterface returns the object
 * itself when the binder is local and otherwise wraps the binder in Proxy. Proxy marshals the call
 * as transaction 1 under the "com.evvato.netlogic.aidl.INetServiceAidl" token, which the receiving
 * side must check with the same string.
 */
package com.evvato.netlogic.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetServiceAidl extends IInterface{

    public abstract void sendData( ByteArrayData data) throws RemoteException;
    public static abstract class Stub extends Binder implements NetServiceAidl {


        public static NetServiceAidl asInterface(IBinder binder)
        {
            if(binder == null)
                return null;

            // This is non-null only when the binder lives in this process and is registered under
            // this descriptor.
            IInterface iInterface = binder.queryLocalInterface("com.evvato.netlogic.aidl.INetServiceAidl");
            if(iInterface != null && (iInterface instanceof NetServiceAidl))
                return (NetServiceAidl)iInterface;
            else
                return new Proxy(binder);
        }

        private static class Proxy implements NetServiceAidl {

            private IBinder remote;
            Proxy(IBinder remote){
                this.remote = remote;
            }
            @Override
            public void sendData( ByteArrayData data) throws RemoteException {
                // Both parcels come from the pool, and the finally block returns them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evvato.netlogic.aidl.INetServiceAidl");
                    if (data != null) {
                        // The 1 or 0 marker tells the receiver whether a ByteArrayData follows;
                        // for null only the 0 is sent.
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make a blocking call that waits for the reply parcel.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
