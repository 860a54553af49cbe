/*
 * Shows a web page as a playable item, with a bare WebView as the player's view. handleInit
 * creates and configures the WebView, setArguments parses the geometry fields and the URL, and
 * handleStart loads that URL. Links are loaded inside the same WebView, and most playback controls
 * are no-ops.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.net.MalformedURLException;
import java.net.URL;

public class WebPlayer extends Player {
	private int rectWidth, rectHeight, ieWidth, ieHeight, ieOffsetH, ieOffsetV,
			 rectLeft,rectTop,playerWidth, playerHeight;
	int sx,sy; //sx 上卷列数  sy上卷行数
	private WebView view;
	private ScrollView scrollView;
	private String url;
	private RelativeLayout layout;

	@Override
	public void setVolume(int volume) {

	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void mute(boolean mute) {

	}

	@Override
	public void setLP(int lp) {

	}

	@Override
	protected void handleInit(Context context, String path) {
		view = new WebView(context);
		setupWebView();
	}

	private void setupWebView() {
		WebSettings setting = view.getSettings();	
		setting.setJavaScriptEnabled(true); // 打开js的支持
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Sends the fixed user agent string "Window" with every request.
		setting.setUserAgentString("Window");
		setting.setBlockNetworkImage(false);
		setting.setSupportZoom(true); // 打开缩放
		setting.setBuiltInZoomControls(true); // 显示缩放工具
		setting.setDisplayZoomControls(false);  //隐藏缩放工具
		setting.setSavePassword(false);
		// Starts at 100% scale; setArguments switches this to the default scale (0) when either
		// rect dimension is 0.
		view.setInitialScale(100);
		view.setWebViewClient(new WebViewClient() { // 重写webViewClient的应答

					@Override
					public void onPageFinished(WebView view, String url) {

					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loads each link in this same WebView, and returning true tells the
						// WebView the load has already been handled.
						view.loadUrl(url);// 重新load页面
						return true;
					}
				});
	
	}

	@Override
	public void setLocation(String tplName, String key, int width,
			int height, int x, int y) {
		super.setLocation(tplName, key, width, height, x, y);
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	protected void handlePrepare() {
		ready();

	}

	@Override
	protected void handleStart() {
		// Loads the URL on every start, since this player keeps no pause state to skip a reload.
		view.loadUrl(url);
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

	}

	@Override
	public void setFrame(int frame) {

	}

	@Override
	public int getFrame() {

		return 0;
	}
	@Override
	public void setWH(int w, int h) {

		
		// Only the width is stored; the height is ignored.
		playerWidth=w;
		//暂未处理缩放
	}

	@Override
	public void setArguments(Arguments args) {
		// Parsing stops at the first missing or non-numeric attribute, so all later fields keep
		// their earlier values. For example, a bad "iewidth" leaves ieHeight through rectLeft
		// unchanged.
		try {
			rectWidth = Integer.parseInt(args.getAttribute()
					.get("rectwidth"));
			rectHeight = Integer.parseInt(args.getAttribute()
					.get("rectheight"));
			ieWidth = Integer.parseInt(args.getAttribute()
					.get("iewidth"));
			ieHeight = Integer.parseInt(args.getAttribute()
					.get("ieheight"));
			ieOffsetH = Integer.parseInt(args.getAttribute()
					.get("ieoffseth"));
			ieOffsetV = Integer.parseInt(args.getAttribute()
					.get("ieoffsetv"));
			rectTop=Integer.parseInt(args.getAttribute()
					.get("recttop"));
			rectLeft=Integer.parseInt(args.getAttribute()
					.get("rectleft"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		url=autoProtocol(args.getAttribute().get("url"));
		if(rectWidth*rectHeight==0){
			view.setInitialScale(0);
		}
	}
	private String autoProtocol(String uripath){
		try {
			new URL(uripath);
		} catch (MalformedURLException e) {
			uripath="http://"+uripath;
		}
		return uripath;
	}
	@Override
	protected void handleOtherMsg(Message msg) {
				
	}

}
