/*
 * A Player subclass whose overrides all do nothing or return fixed values: getView() returns null,
 * handlePause() returns 0, and the setters and lifecycle handlers have empty bodies.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

public class RotatableTextPlayer extends Player {


    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setArguments(Arguments arguments) {

    }

    @Override
    public View getView() {
        // Provides no view to callers.
        return null;
    }

    @Override
    protected void handleInit(Context context, String fileRealPath) {

    }

    @Override
    protected void handlePrepare() {

    }

    @Override
    protected void handleStart() {

    }

    @Override
    protected void handleStop() {

    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handleRelease() {

    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }



}
