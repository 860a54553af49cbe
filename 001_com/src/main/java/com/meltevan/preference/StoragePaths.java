package com.meltevan.preference;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folders of the monitor and the play engine on the external storage (the ones that
 * com.bratania.StorageUtil names). NiisPlayerFilePath gives the same paths to the engine.
 */
public class StoragePaths {

    private static String root() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The external storage itself. */
    public static String getSDcard() {
        return root();
    }

    /** The app's own folder: zips, screenshots. */
    public static String getExternalStorage() {
        return root() + "/Exampleco";
    }

    /** Where downloaded and bundled packages are put before they are installed. */
    public static String getUpgradeDir() {
        return getExternalStorage() + "/upgrade";
    }

    /** The schedule file and the log configuration. */
    public static String getLogDir() {
        return getExternalStorage() + "/log";
    }

    /** The log database and the text logs. */
    public static String getGasketSubdir() {
        return getLogDir() + "/gasket";
    }

    /** The engine's material folder. */
    public static String getResourcePath() {
        return root() + "/exampleco/resource";
    }

    public static void initDirectories(Context context) {
        String[] dirs = {getExternalStorage(), getUpgradeDir(), getLogDir(), getGasketSubdir(),
                getExternalStorage() + "/playlist", getExternalStorage() + "/demandlist",
                getResourcePath()};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
    }
}
