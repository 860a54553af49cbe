/*
 * Converts ints and shorts to bytes with the low byte first, and four such bytes back to an int;
 * for example, 0x01020304 becomes 04 03 02 01.
 */
package com.common.util;

/** Little-endian conversions of the control protocol (the net service reads packets that way). */
public class ByteUtils {

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static int bytesToIntLe(byte[] bytes) {
        // Masking with 0xff stops sign extension, so a byte 0x80 adds 128, not -128.
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }
}
