/*
 * Sends a string body as an HTTP POST and hands back the response stream on success.
 */
package com.meltevan.playcore.player.exchangerate.utils;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 工具：向服务器 POST 一段 XML
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * POSTs params encoded in the given charset and returns the reply body, or null when the URL is
     * bad, the server cannot be reached or it answers other than 200.
     */
    public static InputStream sendPostMessage(String path, String params, String encode) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            // A 5 s connect timeout and a 10 s read timeout; if either expires, control lands in
            // the catch and the result is null.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Encoding first gives the exact byte count for fixed-length streaming; an unknown
            // charset name throws into the catch.
            byte[] data = params.getBytes(encode);
            conn.setRequestProperty("Content-Type", "text/xml; charset=" + encode);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The caller owns this stream and should close it; nothing here disconnects the
                // connection.
                return conn.getInputStream();
            }
            Log.i(TAG, "POST " + path + " -> " + conn.getResponseCode());
        } catch (Exception e) {
            Log.i(TAG, "POST " + path + " failed: " + e);
        }
        return null;
    }
}
