package com.pelrenia;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the multicast discovery client (outside code; its group, port and protocol are not
 * in this project). start() is logged: it opens no socket.
 */
public class MulticastClient2 {

    public MulticastClient2(Context context) {
    }

    public void start() {
        Log.i("MulticastClient2", "start");
    }
}
