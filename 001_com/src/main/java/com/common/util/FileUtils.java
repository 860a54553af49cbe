/*
 * Deletes recursively, children first, because File.delete cannot remove a folder that is not
 * empty; the result reports only the top entry.
 */
package com.common.util;

import java.io.File;

public class FileUtils {

    /** Deletes the file, or the folder with everything in it. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
