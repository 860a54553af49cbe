/*
 * A plain Dialog subclass that adds nothing beyond being built with the given context.
 */
package com.meltevan.playcore.player.mstar358;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog shown while the TV input is switched; the players only declare it.
 */
public class WaitDialog extends Dialog {
    public WaitDialog(Context context) {
        super(context);
    }
}
