/*
 * Downloads a URL with one GET into a local file and returns true once the whole body is read. On
 * any exception it returns false and removes the file. Writes go through a RandomAccessFile in
 * "rwd" mode, so each write reaches storage synchronously.
 */
package com.evvato.remote.updateService.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    public static boolean downloadFile(String path, String fileName) {
        HttpURLConnection con = null;
        RandomAccessFile raf = null;
        InputStream is = null;
        try {
            URL url = new URL(path);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            // Asking for the content length makes the connection; the value is -1 when the server
            // sends no length.
            int length = con.getContentLength();
            File file = new File(fileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            //创建随机访问类，设定操作长度
            // A length of -1 (none sent, as with a chunked answer) starts the file empty.
            raf = new RandomAccessFile(file, "rwd");
            // Presizing also cuts an older, longer file at this path down to the announced length
            // before the body is written from offset 0.
            raf.setLength(Math.max(length, 0));
            is = con.getInputStream();
            byte[] buffer = new byte[1024];
            int total = 0;
            int len;
            while ((len = is.read(buffer)) != -1) {
                total += len;
                raf.write(buffer, 0, len);
                // Progress is in whole kilobytes: 5120 of 10240 bytes logs "5kb/10kb", and with a
                // length of -1 the right side shows 0kb because integer division of -1 by 1024
                // gives 0.
                Log.e("Main", total / 1024 + "kb/" + length / 1024 + "kb");
            }
            is.close();
            raf.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            return false;
        } finally {
            // Closed here too, so a read that fails partway leaves nothing open.
            try {
                if (raf != null) raf.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (con != null) con.disconnect();
        }
    }
}
