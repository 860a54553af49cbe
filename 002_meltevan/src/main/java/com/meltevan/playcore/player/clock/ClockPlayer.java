/*
 * Shows a clock by loading a page from the app's assets into a transparent WebView with no scroll
 * bars that consumes every touch. handleInit builds and configures the view, handlePrepare reports
 * readiness at once, handleStart queues the page load, handleStop and handlePause clear or halt
 * loading, and handleRelease destroys the view. The volume, frame and argument methods do nothing.
 * Two private helpers copy a stylesheet asset into a directory and hand a path to a script
 * function on the page.
 */
package com.meltevan.playcore.player.clock;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 时钟的播放器，采用webview加载本地asset目录下的html实现
 */
public class ClockPlayer extends Player {

    /**
     * Created in handleInit and returned by getView; every lifecycle handler dereferences it, so
     * handleInit must run before any of them.
     */
    private WebView webView;
    /**
     * Directory where write copies the stylesheet and where isExist looks for it.
     */
    private String filePath;
    private String fileName;

    @Override
    protected void handleInit(Context context, String initData) {

        webView = new WebView(context);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 允许使用js
        webSettings.setAllowFileAccess(true);// 允许访问文件
        webSettings.setBuiltInZoomControls(false);// 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDomStorageEnabled(true);//启用或禁用DOM存储API。
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        // 缩放至屏幕的大小/适应屏幕。
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSavePassword(false);// 设置在 WebView 中处理的任何表单是否应该保存密码（e.g., login information entered by the user）。

        webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示滚动条

        webView.setBackgroundColor(Color.TRANSPARENT);

        // Returning true consumes each touch, so the page cannot be scrolled, zoomed or clicked.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;//拦截所有触摸事件
            }
        });
    }

    @Override
    protected void handlePrepare() {
        // Nothing is loaded here; readiness is signalled at once and the page is only loaded on
        // start.
        ready();//准备播放 通知block
    }

    @Override
    protected void handleStart() {
        // post defers the load to the view's own message queue, so it runs on the view's UI
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("file:///android_asset/DigitalClock.html");
            }
        });
    }

    @Override
    protected void handleStop() {

        // Called directly on the view, not through post as in handleStart.
        webView.loadUrl("");
    }

    @Override
    protected long handlePause() {
        webView.stopLoading();
        // Returns 0 because this player keeps no playback position.
        return 0;
    }

    @Override
    protected void handleRelease() {
        // A destroyed WebView must not be used again, so no other handler may run after release.
        webView.destroy();
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void mute(boolean isMute) {

    }

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setArguments(Arguments arguments) {

    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public void setFrame(int frame) {

    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public void setLocation(String tplName, String key, int width, int height, int x, int y) {
        super.setLocation(tplName, key, width, height, x, y);
    }

    /**
     * path is placed between single quotes as the argument of the page's function a, so it must
     * not contain a single quote itself.
     */
    private void reloadUrl(final String path) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:a('" + path + "')");
            }
        });
    }

    /**
     * Example: filePath "/x" is checked as "/x/DigitalClockStyle.css".
     */
    private boolean isExist() {
        File file = new File(filePath + "/" + "DigitalClockStyle.css");
        if (file.exists()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Copies the stylesheet asset into filePath in 512-byte chunks; mkdir creates only the last
     * directory level, and an IOException is printed and ends the copy.
     */
    private void write() {
        try {
            InputStream inputStream = context.getResources().getAssets().open("DigitalClockStyle.css");
            File file = new File(filePath);
            if (!file.exists())
                file.mkdir();
            FileOutputStream outputStream = new FileOutputStream(filePath + "/" + "DigitalClockStyle.css");
            byte[] buffer = new byte[512];
            int readCount = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((readCount = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readCount);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            Log.e("ClockPlayer:write()", "写入成功");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
