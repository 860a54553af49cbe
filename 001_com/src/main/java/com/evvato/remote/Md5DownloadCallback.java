package com.evvato.remote;

import android.util.Log;

import com.transfer.http.HttpHelper;

import net.http.callback.Callbacks.RequestCallback;
import net.http.callback.Callbacks.TaskCancelledException;

import java.io.File;

class Md5DownloadCallback implements RequestCallback<File> {
    final String url;
    final String savePath;

    Md5DownloadCallback(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onSuccess(File file) {// 下载完成
        Log.i("RemoteManager", "下载MD5完毕,下载固件包");
        HttpHelper.getInstance().request(url, savePath, "GET", new FirmwareDownloadCallback(this));
    }

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        Log.i("RemoteManager", "md5下载失败");
        throwable.printStackTrace();
    }


    @Override
    public void onCancelled(TaskCancelledException cancelledException) {
        Log.i("RemoteManager", "md5下载取消");
        cancelledException.printStackTrace();
    }
}
