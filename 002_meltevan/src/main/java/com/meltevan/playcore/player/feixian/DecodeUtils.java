/*
 * Turns hex text into characters, either from a two-byte GB2312 code or from a single code value.
 */
package com.meltevan.playcore.player.feixian;

import java.nio.charset.Charset;

/**
 * 费显文字解码
 */
public class DecodeUtils {

    /**
     * 机内码转汉字: four hex digits, the two bytes of one GB2312 character, e.g. "D4AA" gives 元.
     */
    public static String jiNeiMaToString(String hex) {
        // Only the first four hex digits are read; a shorter string throws
        // StringIndexOutOfBoundsException.
        byte[] bytes = {(byte) Integer.parseInt(hex.substring(0, 2), 16),
                (byte) Integer.parseInt(hex.substring(2, 4), 16)};
        return new String(bytes, Charset.forName("GB2312"));
    }

    /**
     * One byte as two hex digits to its character, e.g. "41" gives A.
     */
    public static String unicodeToCn(String hex) {
        // The cast keeps only the low 16 bits, so a value above FFFF wraps.
        return String.valueOf((char) Integer.parseInt(hex, 16));
    }
}
