/*
 * Shows text through a local HTML page in a WebView, wrapped in a full-size LinearLayout that is
 * handed to the player framework as its view. handleInit builds the WebView, configures it and
 * loads the page from the app's assets. handlePrepare reports ready at once, and handleRelease
 * removes and destroys the WebView. Playback, volume, frame and argument calls do nothing here, so
 * what is shown is left to the page itself.
 */
package com.meltevan.playcore.player.txt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

public class WebViewTextPlayer extends Player {

    WebviewText webviewText;
    LinearLayout linearLayout;
    private WebView webView;

    @Override
    protected void handleInit(Context context, String path) {
        Log.i("WebViewTextPlayer", "------handleInit()----------");
        this.context = context;
        this.path = path;
        linearLayout = new LinearLayout(context);
        webView = new WebView(context);
        WebViewInit(webView);
        // loadUrl starts an asynchronous load, so the chrome client set just after it still
        // applies to this page.
        webView.loadUrl("file:///android_asset/smdt/index.html");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts fall through to the default handling.
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The WebView fills the layout, and getView returns that layout; the layout's own size
        // comes from whatever adds it.
        LinearLayout.LayoutParams LayoutParamsFill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParamsFill.gravity = Gravity.CENTER;
        linearLayout.addView(webView, LayoutParamsFill);
    }

    @Override
    public void setArguments(Arguments args) {
        Log.i("WebViewTextPlayer", "------setArguments()----------");
    }

    @Override
    public View getView() {
        return linearLayout;
    }

    @Override
    protected void handlePrepare() {
        Log.i("WebViewTextPlayer", "------handlePrepare()----------");
        // There is no wait for the page to load; the player is marked ready straight after init.
        ready();
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    protected void handleStart() {
        Log.i("WebViewTextPlayer", "------handleStart()----------");
    }

    @Override
    protected void handleStop() {

    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handleRelease() {
        // The WebView leaves the layout and is destroyed, and with it its page and the "android"
        // bridge to this player.
        linearLayout.removeView(webView);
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
    public void mute(boolean muted) {

    }

    @Override
    public void setLP(int lp) {

    }

    @SuppressLint("NewApi")
    protected void WebViewInit(WebView webView) {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true); //设置支持JavaScript
        setting.setAllowFileAccess(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        // The later setCacheMode wins, so the default cache mode is used, while clearCache above
        // still empties the cache on each init.
        setting.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式
        setting.setAppCacheEnabled(true);//设置是否开启 H5(APPCache)缓存功能
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setAppCacheMaxSize(1024 * 1024 * 8);//设置appCache缓存文件最大值
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//正常显示，没有渲染变化
        if (Build.VERSION.SDK_INT > 15) {
            // Universal access from file URLs exists only from API 16, hence the version check.
            setting.setAllowUniversalAccessFromFileURLs(true);
        }
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches to the WebView's own handling.
                return false;
            }
        });
        // Exposes this player to the page's scripts under the name android; from API 17 on, only
        // methods marked as JavaScript interfaces can be called.
        webView.addJavascriptInterface(this, "android");
    }

    @Override
    public void setFrame(int frame) {

    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public void setLocation(String tplName, String key, int width, int height,
                            int x, int y) {
        super.setLocation(tplName, key, width, height, x, y);
    }

}
