/*
 * Looks for a storage volume other than the primary external storage, such as a removable card.
 * getVolumePaths gets the volume list from StorageManager by reflection, and findWritableVolume
 * returns the first path in that list that is readable, does not equal the primary external
 * storage path and does not contain "usb".
 */
package com.bratania;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StorageUtil {
    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

    static {
        String demandListFilePath = externalStoragePath + "/Exampleco/demandlist";
        String playListFilePath = externalStoragePath + "/Exampleco/playlist";
        String logPath = externalStoragePath + "/Exampleco/log";
        String upgradePath = externalStoragePath + "/Exampleco/upgrade";
        String resourcePath = Environment.getExternalStorageDirectory().getPath() + "/exampleco/resource/";
    }

    public static String findWritableVolume(Context context) {
        String[] paths = StorageUtil.getVolumePaths(context);
        if (paths != null && paths.length > 0) {
            // Paths are tried in the order StorageManager returns them; for [primary,
            // /mnt/sdcard2, /mnt/usb1] the second is returned if it can be read.
            for (String path : paths) {
                //获取第一个非usb可读、非内置nandflash路径
                if (!path.equals(Environment.getExternalStorageDirectory().getPath()) && !path.contains("usb") && new File(path).canRead()) {
                    return path;
                }
            }
        }
        // Null when the reflective call fails, the list is empty, or every path is excluded.
        return null;
    }

    public static String[] getVolumePaths(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {

            // getVolumePaths is looked up by name at runtime because it is not part of the public
            // StorageManager API.
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");

            return (String[]) getVolumePaths.invoke(storageManager);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Reached after one of the four caught reflection failures, which are only printed, so the
        // caller gets null instead of an exception.
        return null;
    }
}
