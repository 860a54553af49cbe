package com.howfor.receiver;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HJS board's system service (package com.howfor.receiver, action
 * com.howfor.receiver.service.ReceiverService), the binder behind com.ixranix.aidl.ReceiverCallback.
 * It touches no device: each call is kept in calls as "name arg" (2 setRtcTime,
 * 3 shutdown, 4 reboot, 5 setPath = install, 6 setEnabled, 15 reset), and the
 * screenshot (13) is a plain grey picture of the screen's size.
 */
public class ReceiverServiceStandIn extends Binder {

    public static final String DESCRIPTOR = "com.howfor.receiver.IReceiverAidl";

    public final List<String> calls = new ArrayList<>();
    private final int width;
    private final int height;

    public ReceiverServiceStandIn(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 2: calls.add("setRtcTime " + data.readLong()); break;
            case 3: calls.add("shutdown"); break;
            case 4: calls.add("reboot"); break;
            case 5: calls.add("setPath " + data.readString()); break;
            case 6: calls.add("setEnabled " + (data.readInt() != 0)); break;
            case 15: calls.add("reset"); break;
            case 13:
                calls.add("getScreenshot");
                Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                shot.eraseColor(Color.GRAY);
                reply.writeNoException();
                reply.writeInt(1);
                shot.writeToParcel(reply, 0);
                return true;
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
