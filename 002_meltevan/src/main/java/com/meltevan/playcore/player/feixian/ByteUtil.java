/*
 * Formats bytes as spaced hex text.
 */
package com.meltevan.playcore.player.feixian;

/**
 * 字节工具
 */
public class ByteUtil {

    /**
     * Upper-case hex pairs separated by single spaces, e.g. {0xAA, 0x01} gives "AA 01".
     */
    public static String bytes2HexStrwithsapce(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // An empty array gives an empty string.
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            // Masking with 0xff turns a negative byte such as -86 into 170, printed AA, rather
            // than a sign-extended value.
            builder.append(String.format("%02X", bytes[i] & 0xff));
        }
        return builder.toString();
    }
}
