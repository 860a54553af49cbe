package com.evvato.netservice;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the net service app (com.evvato.netservice, service action
 * com.evvato.NiisNetService), the program that carries the control packets between this app and
 * the server. Its binder answers transaction 1 (sendData of com.evvato.netlogic.aidl.INetServiceAidl)
 * and keeps every packet it was sent; sendPacket() broadcasts a packet to the app as that program
 * does (action "Action.NIIS.network.<protocol>.<command>", sender permission
 * com.permission.MyBroadcast). A test or start driver hands the binder to Robolectric for the bind.
 */
public class NetServiceStandIn extends Binder {

    public static final String DESCRIPTOR = "com.evvato.netlogic.aidl.INetServiceAidl";

    private final List<byte[]> sent = new ArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        if (data.readInt() != 0) {
            byte[] packet = new byte[data.readInt()];
            data.readByteArray(packet);
            synchronized (sent) {
                sent.add(packet);
                sent.notifyAll();
            }
        }
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }

    /** The packets sent so far (18-byte head, then each body with its int length, little-endian). */
    public List<byte[]> getSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** Waits up to timeoutMs until count packets have been sent; the packets sent by then. */
    public List<byte[]> awaitSent(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (sent) {
            while (sent.size() < count && System.currentTimeMillis() < end) {
                sent.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(sent);
        }
    }

    /** Broadcasts a packet with the head fields and params as the net service hands it on. */
    public static void sendPacket(Context context, int contextId, int protocol, int command, int returnValue,
                                  byte[]... params) {
        Intent intent = new Intent("Action.NIIS.network." + protocol + "." + command);
        intent.putExtra("Context", contextId);
        intent.putExtra("Protocol", (short) protocol);
        intent.putExtra("Command", (short) command);
        intent.putExtra("ParamCount", (short) params.length);
        int size = 0;
        for (int i = 0; i < params.length; i++) {
            intent.putExtra("param" + i, params[i]);
            size += params[i].length;
        }
        intent.putExtra("DataSize", size);
        intent.putExtra("iReturn", returnValue);
        context.sendBroadcast(intent, "com.permission.MyBroadcast");
    }

    /** Answers a packet the app sent: same Context, protocol and command, with returnValue and params. */
    public static void answer(Context context, byte[] request, int returnValue, byte[]... params) {
        ByteBuffer head = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        sendPacket(context, head.getInt(0), head.getShort(4), head.getShort(6), returnValue, params);
    }
}
