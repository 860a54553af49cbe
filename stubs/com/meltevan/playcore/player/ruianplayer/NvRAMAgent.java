package com.meltevan.playcore.player.ruianplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the MediaTek board's NVRAM agent system service ("NvRAMAgent"): readFile(lid)
 * gives the bytes of NVRAM file lid. The service runs in this process (Stub), so asInterface
 * hands back the local object that the service manager holds.
 */
public interface NvRAMAgent extends IInterface {
    String DESCRIPTOR = "NvRAMAgent";

    byte[] readFile(int lid) throws RemoteException;

    abstract class Stub extends Binder implements NvRAMAgent {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NvRAMAgent asInterface(IBinder binder) {
            return binder == null ? null : (NvRAMAgent) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
