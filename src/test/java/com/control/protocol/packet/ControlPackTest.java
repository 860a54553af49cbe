package com.control.protocol.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The packet the net service reads: an 18-byte little-endian head, then each body by its length. */
public class ControlPackTest {

    private static int time(byte[] packet) {
        return ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Test
    public void headIsLittleEndianAndTheContextWinsOverTheSequence() throws Exception {
        ControlPack reply = new ControlPack();
        reply.getHead().setContextId(0x01020304);
        reply.setProtocol((short) 0x116);
        reply.setCommand((short) 0x0009);
        reply.addBody(new byte[]{7, 7, 7});
        reply.addBody(new byte[]{8, 8, 8, 8, 8});

        assertArrayEquals(new byte[]{
                4, 3, 2, 1, 0x16, 1, 9, 0, 2, 0, 8, 0, 0, 0, 1, 0, 0, 0,
                3, 0, 0, 0, 7, 7, 7,
                5, 0, 0, 0, 8, 8, 8, 8, 8}, reply.toBytes());

        // The app's own requests take the next negative sequence number each time.
        ControlPack request = new ControlPack();
        int first = time(request.toBytes());
        int second = time(request.toBytes());
        assertTrue(first < 0);
        assertEquals(first + 1, second);
    }
}
