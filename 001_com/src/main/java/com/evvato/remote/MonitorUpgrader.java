/*
 * Fetches a new Monitor APK through FileTransferManager and installs it once the transfer reports
 * completion. startUpgrade only registers the transfer; the install happens later, inside the
 * callback. The installer method is chosen by API level.
 */
package com.evvato.remote;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.filetransfer.consts.TransferCallback;

public class MonitorUpgrader {
    /**
     * Computed once when the class loads, from the upgrade directory StoragePaths reports at that
     * moment.
     */
    static final String apkPath = StoragePaths.getUpgradeDir() + "/Monitor.apk";

    public static void startUpgrade(Context context) {
        downloadUpgrade(context);
    }

    private static void downloadUpgrade(Context context) {
        FileTransferManager.getInstance().register("upgrade/Monitor.apk", apkPath, new TransferCallback() {
            @Override
            public void onTransferUpdate(int state, String fileName, String localFilePath, long completeLength, long fileLength, boolean isMD5, boolean isDownload) {
                // 100003: 下载完成
                if(state == 100003){
                    Log.i("localFilePath","升级包，已经下载完成......."+apkPath);
                   // API 21 and above use installSilently, while older releases go through
                   // runPmInstall; any other callback state does nothing.
                   if(Build.VERSION.SDK_INT>20){
                       SilentInstaller.installSilently(apkPath);
                   }else{
                       SilentInstaller.runPmInstall(apkPath);
                   }
                }
            }
        });
    }
}
