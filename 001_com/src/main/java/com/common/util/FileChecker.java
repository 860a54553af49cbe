/*
 * Checks a path for an extension and an existing regular file; a null path gives false.
 */
package com.common.util;

import java.io.File;

public class FileChecker {

    /** True when path ends with ext and names an existing file. */
    public static boolean isExistingFile(String ext, String path) {
        return path != null && path.endsWith(ext) && new File(path).isFile();
    }
}
