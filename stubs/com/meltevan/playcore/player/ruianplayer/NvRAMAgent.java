package com.meltevan.playcore.player.ruianplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the MediaTek board's NVRAM agent system service ("NvRAMAgent"): readFile(lid)
 * gives the bytes of NVRAM file lid. The service runs in this process (Service), so asInterface
 * hands back the local object that the service manager holds.
 */
public interface NvRAMAgent extends IInterface {
    String DESCRIPTOR = "com.meltevan.playcore.player.ruianplayer.NvRAMAgent";

    byte[] readFile(int lid) throws RemoteException;

    abstract class Stub extends Binder implements NvRAMAgent {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike AIDL-generated code, which wraps another process's binder in a proxy, this gives
         * null for a binder without a local NvRAMAgent, and Stub answers no readFile transaction.
         */
        public static NvRAMAgent asInterface(IBinder binder) {
            return binder == null ? null : (NvRAMAgent) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The board's service: NVRAM file lid is the file of that name in the folder given by the
     * system property board.nvram (target/nvram); a file never written reads as a blank record.
     */
    class Service extends Stub {
        private static final int BLANK_RECORD = 512;

        @Override
        public byte[] readFile(int lid) throws RemoteException {
            File file = new File(System.getProperty("board.nvram", "target/nvram"), String.valueOf(lid));
            try {
                return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[BLANK_RECORD];
            } catch (IOException e) {
                throw new RemoteException(e.getMessage());
            }
        }
    }
}
