package com.evvato.remote.screenshot;

import com.evvato.netlogic.aidl.NetServiceAidl2;

/** Sends the screenshot reply packet to the net service, as the other replies go. */
public class ScreenshotSender {

    public static void sendScreenshot(byte[] content) {
        NetServiceAidl2.getInstance().sendRequest(content, null);
    }
}
