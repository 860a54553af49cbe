package com.pelrenia;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the multicast discovery client (outside code; its group, port and protocol are not
 * in this project). start() only marks it as running: it opens no socket.
 */
public class MulticastClient2 {

    private final Context context;
    private boolean running;

    public MulticastClient2(Context context) {
        this.context = context;
    }

    public void start() {
        running = true;
        Log.i("MulticastClient2", "start");
    }
}
