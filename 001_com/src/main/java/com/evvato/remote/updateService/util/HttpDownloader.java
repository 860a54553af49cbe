package com.evvato.remote.updateService.util;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    public static boolean downloadFile(String path, String fileName) {
        try {
            URL url = new URL(path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            int length = con.getContentLength();
            File file = new File(fileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            //创建随机访问类，设定操作长度
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.setLength(length);
            InputStream is = con.getInputStream();
            byte[] buffer = new byte[1024];
            int total = 0;
            int len;
            while ((len = is.read(buffer)) != -1) {
                total += len;
                raf.write(buffer, 0, len);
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
        }
    }
}
