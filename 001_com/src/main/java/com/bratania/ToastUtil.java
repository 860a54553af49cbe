/*
 * Shows short toasts through a single shared Toast whose text is replaced on each call, and skips
 * a message equal to the previous one until a one-second timer clears the remembered text.
 */
package com.bratania;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    private static CharSequence lastMessage = "";

    public static void showToast(Context context, CharSequence msg) {
        try {
            if (toast == null) {
                if (context instanceof Activity) {
                    context = context.getApplicationContext();
                }
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            // For example, the same text sent twice within a second is shown once; after the timer
            // resets lastMessage it shows again.
            if (!lastMessage.equals(msg)) {
                toast.show();
                // new Handler() needs a Looper on the calling thread, such as the main thread;
                // without one the exception is caught and printed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastMessage = "";
                    }
                }, 1000);
            }
            lastMessage = msg;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
