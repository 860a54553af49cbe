package com.evvato.remote.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs the text logs of a folder for the log upload. */
public class LogZipper {

    /** Writes the *.txt files directly in folder into the zip file zipPath (replaced if present). */
    public static void zipTxtFiles(String folder, String zipPath) throws IOException {
        File zipFile = new File(zipPath);
        zipFile.getParentFile().mkdirs();
        File[] files = new File(folder).listFiles();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (files == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            for (File file : files) {
                if (!file.isFile() || !file.getName().endsWith(".txt")) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, len);
                    }
                }
                zip.closeEntry();
            }
        }
    }
}
