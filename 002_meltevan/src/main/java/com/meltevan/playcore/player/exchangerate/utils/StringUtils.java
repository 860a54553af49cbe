/*
 * Reads a whole input stream into one string in a given charset.
 */
package com.meltevan.playcore.player.exchangerate.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils {

    /**
     * <br>功能简述:从InputStream中读取数据
     * @param inputStream 输入流
     * @param inputEncoding 输入流的编码格式
     * @return 读取到的字符串（各行直接相连），失败时为null
     */
    public static String getStreamString(InputStream inputStream, String inputEncoding) {
        // A null stream, such as sendPostMessage returns on failure, gives null.
        if (inputStream != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, inputEncoding));
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine drops line terminators, so lines join with no separator: "a\nb" reads
                // as "ab".
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                // Closing the reader also closes the wrapped input stream.
                reader.close();
                return builder.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
