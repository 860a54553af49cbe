package com.evvato.remote;

import android.util.Log;

import net.http.callback.Callbacks.RequestCallback;
import net.http.callback.Callbacks.TaskCancelledException;

import java.io.File;
import java.util.Timer;

class FirmwareDownloadCallback implements RequestCallback<File> {

    final Md5DownloadCallback owner;

    FirmwareDownloadCallback(Md5DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        if (throwable != null) {
            throwable.printStackTrace();
        }

        Log.i("RemoteManager", "升级包，下载失败，随机1-6分钟后发次请求下载");
        if (RemoteManager.retryTimer != null) {
            RemoteManager.retryTimer.cancel();
            RemoteManager.retryTimer = null;
        }

        // 记录尝试次数
        if (RemoteManager.retryCount < 30) {
            RemoteManager.retryTimer = new Timer();
            RemoteManager.retryTimer.schedule(new RemoteManager.RetryDownloadTask(owner.url, owner.savePath, this), (int) (Math.random() * 6 * 60 * 1000));// 0-6分钟内随机延迟后重新请求下载
            RemoteManager.retryCount++;
        } else {
            RemoteManager.retryCount = 0;
            Log.i("RemoteManager", "尝试次数到了，停止下载，不再下载，升级失败，");
        }
    }

    @Override
    public void onSuccess(File file) {// 下载完成
        Log.i("RemoteManager", "固件包，已经下载完成......." + owner.savePath);
        RemoteManager.retryCount = 0;
    }

    @Override
    public void onCancelled(TaskCancelledException cancelledException) {
        Log.i("RemoteManager", "下载被取消:" + cancelledException.getLocalizedMessage());
        cancelledException.printStackTrace();
    }
}
