package com.evvato.remote.screenshot;

import com.evvato.netlogic.aidl.NetServiceClient;

/** Sends the screenshot reply packet to the net service, as the other replies go. */
public class ScreenshotSender {

    public static void sendScreenshot(byte[] content) {
        NetServiceClient.getInstance().sendRequest(content, null);
    }
}
