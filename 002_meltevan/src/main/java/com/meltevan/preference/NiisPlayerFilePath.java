/*
 * Forwards the resource folder and SD card path lookups to StoragePaths unchanged.
 */
package com.meltevan.preference;

/** The engine's name for the folders of StoragePaths. */
public class NiisPlayerFilePath {

    public static String getResourcePath() {
        return StoragePaths.getResourcePath();
    }

    public static String getSDcard() {
        return StoragePaths.getSDcard();
    }
}
