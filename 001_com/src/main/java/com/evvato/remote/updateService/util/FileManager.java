/*
 * Writes files under the external storage root: every path argument is appended to basePath, so
 * callers pass paths relative to that root. saveStream ties the other methods together. It creates
 * the prefix directory, then the file, then copies the stream into it in bufferSize chunks.
 */
package com.evvato.remote.updateService.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
    // The external storage (once /storage/emulated/legacy/, a path later Android versions lack).
    private String basePath = Environment.getExternalStorageDirectory().getPath() + "/";
    private int bufferSize = 4096;

    public FileManager() {
        System.out.println("SDPATH: " + basePath);
    }

    /**
     * mkdir creates only the last path element and its result is ignored, so both a missing parent
     * and an already existing directory return the same File.
     */
    public File makeDir(String path) {
        File dir = new File(basePath + path);
        dir.mkdir();

        return dir;
    }

    /**
     * createNewFile leaves an existing file in place; saveStream then truncates and overwrites it
     * through a FileOutputStream.
     */
    public File createFile(String path) throws IOException {
        File file = new File(basePath + path);
        file.createNewFile();

        return file;
    }

    public boolean fileExists(String path) {
        File file = new File(basePath + path);
        return file.exists();
    }

    /**
     * Suffix is joined straight onto prefix, so it must start with a separator to land inside the
     * prefix directory: prefix "upd" and suffix "/a.apk" give basePath + "upd/a.apk". The input
     * stream is not closed here; that stays with the caller.
     */
    public File saveStream(String prefix, String suffix, InputStream stream) {
        OutputStream os = null;
        File file = null;

        try {
            makeDir(prefix);
            file = createFile(prefix + suffix);

            os = new FileOutputStream(file);
            byte[] buf = new byte[bufferSize];
            int len;

            //循环读取数据流输出
            while ((len = stream.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save returns null and leaves no partial file.
            if (file != null) {
                file.delete();
                file = null;
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }
}
