/*
 * Shows a web page as a playable item: the player loads a configured URL in a WebView stacked
 * above a hidden row of back, forward, home and refresh buttons. setArguments parses geometry and
 * refresh settings and the URL, handleInit builds the views, and handleStart configures and loads
 * the page. A handler message chain then resumes JavaScript timers, reloads after load errors and,
 * when refreshInterval is non-zero, reloads on that period. Pause and stop clear isRefresh so the
 * periodic chain ends, and handleRelease tears the WebView down.
 */
package com.meltevan.playcore.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evnetix.utils.DensityUtil;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.R;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.preference.MeltevanProviderPreference;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

public class Web2Player extends Player {

	// webview_new
	private WebView webView;
	/**
	 * Set by handlePause so the next handleStart only clears it, skipping settings, page load and
	 * listener setup.
	 */
	private boolean isPuase;
	private LinearLayout view;
	private LinearLayout toolbarContainer;
	private ImageButton ibtn_back, ibtn_forward, ibtn_home, ibtn_refresh;
	/**
	 * Reload period in milliseconds; 0 means no periodic reload is scheduled.
	 */
	private int refreshInterval;
	// webview_old
	private String url;
	private int playerWidth, playerHeight;
	private int ieWidth, ieHeight, ieOffsetH, ieOffsetV, rectWidth, rectHeight,
	rectLeft, rectTop;
	int sx, sy;
	private static final String TAG = "Web2Player";
	//webView刷新功能
	private boolean isRefresh = true;
	private static final int  WEB_REFRESH = 102;
	private static final int  WEB_REFRESH_ON_ERROR = 103;
	
	@Override
	public void setWH(int width, int height) {

	}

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
	public void setArguments(Arguments args) {
		// Fields are parsed in order and a missing or non-numeric value throws
		// NumberFormatException, so every field after it keeps its previous value. For example, a
		// missing "ieoffseth" leaves ieOffsetV, rectTop, rectLeft and refreshInterval unchanged.
		try {
			rectWidth = Integer.parseInt(args.getAttribute()
					.get("rectwidth"));
			rectHeight = Integer.parseInt(args.getAttribute()
					.get("rectheight"));
			ieWidth = Integer.parseInt(args.getAttribute().get("iewidth"));
			ieHeight = Integer.parseInt(args.getAttribute().get("ieheight"));
			ieOffsetH = Integer.parseInt(args.getAttribute().get(
					"ieoffseth"));
			ieOffsetV = Integer.parseInt(args.getAttribute().get(
					"ieoffsetv"));
			rectTop = Integer.parseInt(args.getAttribute().get("recttop"));
			rectLeft = Integer
					.parseInt(args.getAttribute().get("rectleft"));
			refreshInterval = Integer.parseInt(args.getAttribute().get("refreshInterval"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		url = autoProtocol(args.getAttribute().get("url"));
		// If either rect size is 0, including the unparsed default, initial scale 0 leaves scaling
		// to the WebView default.
		if (rectWidth * rectHeight == 0) {
			webView.setInitialScale(0);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void handleInit(Context context, String path) {
		this.context = context;
		webView = new WebView(context);
		view = new LinearLayout(context);
		view.setHorizontalScrollBarEnabled(true);
		view.setOrientation(LinearLayout.VERTICAL);
		
		toolbarContainer = new LinearLayout(context);
		toolbarContainer.setBackgroundColor(0xf2f2f2);
		toolbarContainer.setOrientation(LinearLayout.HORIZONTAL);
		toolbarContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		ibtn_back = new ImageButton(context);
		ibtn_forward = new ImageButton(context);
		ibtn_home= new ImageButton(context);
		ibtn_refresh= new ImageButton(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		llp.setMargins(5, 1, 5, 1);
		ibtn_back.setLayoutParams(llp);
		ibtn_forward.setLayoutParams(llp);
		ibtn_home.setLayoutParams(llp);
		ibtn_refresh.setLayoutParams(llp);
		ibtn_back.setBackgroundResource(R.drawable.webplayer_back_selector);
		ibtn_forward.setBackgroundResource(R.drawable.webplayer_forward_selector);
		ibtn_refresh.setBackgroundResource(R.drawable.webplayer_refresh_selector);
		ibtn_home.setBackgroundResource(R.drawable.webplayer_home_selector);
		
		//添加button
		toolbarContainer.addView(ibtn_back);
		toolbarContainer.addView(ibtn_forward);
		toolbarContainer.addView(ibtn_home);
		toolbarContainer.addView(ibtn_refresh);
		ibtn_home.setVisibility(View.VISIBLE);
		ibtn_refresh.setVisibility(View.VISIBLE);
		// The toolbar has a fixed 40dp height and weight 0, while the WebView's weight 1 gives it
		// the rest of the vertical space.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  DensityUtil.dip2px(context, 40));
		lp.weight=0;
		toolbarContainer.setLayoutParams(lp);
		
		LinearLayout.LayoutParams lpp  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
		lpp.weight=1;
		webView.setLayoutParams(lpp);
		// The WebView is added before the toolbar, so the buttons sit below the page.
		view.addView(webView, lpp);
		webView.setWebChromeClient(new WebChromeClient());

		// The toolbar is added but starts out GONE, so it takes no layout space.
		toolbarContainer.setVisibility(View.GONE);
		view.addView(toolbarContainer);
	}

	private String autoProtocol(String uripath) {
		try {
			new URL(uripath);
		} catch (MalformedURLException e) {
			uripath = "http://" + uripath;
		}
		return uripath;
	}

	@Override
	public View getView() {
		return view;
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
	protected void handlePrepare() {
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);

		ready();
	}

	@Override
	protected void handleStart() {
		// On resume from pause this only re-enables isRefresh; no new WEB_REFRESH is posted in
		// that branch.
		isRefresh = true;
		if (isPuase) {
			isPuase = false;
		} else {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setMediaPlaybackRequiresUserGesture(false);
			webSettings.setAllowFileAccess(true);
			webSettings.setUseWideViewPort(true);
			 webSettings.setBuiltInZoomControls(true);
			 webSettings.setSupportZoom(true);
			webSettings.setSavePassword(false);
			webSettings.setBlockNetworkImage(false);
			webSettings.setDomStorageEnabled(true);

			 webSettings.setPluginState(PluginState.ON);
			 // When AdMst.ads() returns true, the page and container are made transparent and laid
			 // out as a single column fitted to the overview.
			 AdMst admst=new AdMst();
			 if(admst.ads()){
				 webView.setBackgroundColor(Color.TRANSPARENT);
				 getView().setBackgroundColor(Color.TRANSPARENT);
				 webSettings.setUseWideViewPort(true);
				 webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
				 webSettings.setLoadWithOverviewMode(true);
			 }
			 
			// Stores the loaded URL under "demand_webPage_url" in the shared preference provider
			// before loading it.
			MeltevanProviderPreference.setMeltevanPreference(context, "demand_webPage_url", url);
			webView.loadUrl(url);
			// JavaScript timers are paused right after loadUrl and resumed by message 100 after
			// 500 ms in handleOtherMsg.
			webView.pauseTimers();
			getHandler().sendEmptyMessageDelayed(100, 500);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new LocalWebViewClient());
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			 // A WebView keeps a single WebViewClient, so this anonymous client replaces the
			 // LocalWebViewClient set just above.
			 webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}
					
				 @Override
				 public void onPageFinished(WebView view, String url) {
				 super.onPageFinished(view, url);
					   webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				 }
				 
				 @Override
				 public void onReceivedError(WebView view, int errorCode,
				 		String description, String failingUrl) {
				 	super.onReceivedError(view, errorCode, description, failingUrl);
			 		// Any load error posts WEB_REFRESH_ON_ERROR, which reloads at once and does
			 		// not depend on isRefresh.
			 		getHandler().sendEmptyMessage(WEB_REFRESH_ON_ERROR);
				 }
			});
			 // For example, refreshInterval 30000 reloads the page about every 30 s until
			 // handleStop or handlePause clears isRefresh.
			 if(refreshInterval!=0){
				 //定时刷新 
				 getHandler().sendEmptyMessageDelayed(WEB_REFRESH, refreshInterval);
			 }
			// A single listener serves all four buttons and tells them apart by comparing the
			// clicked view.
			OnClickListener clickListener=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					webView.copyBackForwardList();
					if(v==ibtn_back){
						//后退
						if(webView!=null){
							Log.i(TAG, "onClick: ibtn_back");

								webView.goBack();

						}
					}else if(v==ibtn_forward){
						//前进
						if(webView!=null){
							Log.i(TAG, "onClick: ibtn_forward");		
								webView.goForward();

						}
					}else if(v==ibtn_home){
						//home
						Log.i(TAG, "onClick: ibtn_home");

						// Home goes back to the configured URL from setArguments, not to the first
						// history entry.
						webView.loadUrl(url);
					}else if(v==ibtn_refresh){
						//刷新
						Log.i(TAG, "onClick: ibtn_refresh");

						webView.reload();
					}
				}
			};
			ibtn_back.setOnClickListener(clickListener);
			ibtn_forward.setOnClickListener(clickListener);		
			ibtn_home.setOnClickListener(clickListener);
			ibtn_refresh.setOnClickListener(clickListener);
			webView.requestFocusFromTouch();
		}

	}

	@Override
	protected void handleStop() {
		isRefresh=false;
	}

	@Override
	protected long handlePause() {
		isRefresh=false;
		isPuase = true;

		return 0;
	}

	/**
	 * Order matters: blank the page, pause timers and stop loading before destroy, then clear the
	 * static callback by reflection.
	 */
	@Override
	protected void handleRelease() {
		if (webView != null) {
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.pauseTimers();
			webView.stopLoading();
			webView.destroy();
			releaseAllWebViewCallback();
		}

	}

	private class LocalWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
		/**
		 * Only logs the back/forward history size after each history update.
		 */
		public void doUpdateVisitedHistory(WebView view, String pUrl, boolean isReload){
			super.doUpdateVisitedHistory(view, pUrl, isReload);
			WebBackForwardList list=view.copyBackForwardList();
			Log.i(TAG, "doUpdateVisitedHistory: "+list.getSize());

		}
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		case 100:
			try {
				webView.resumeTimers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Each WEB_REFRESH reposts itself, so the cycle continues only while isRefresh stays true.
		case WEB_REFRESH:
			if(isRefresh){
				webView.reload();
				getHandler().sendEmptyMessageDelayed(WEB_REFRESH, refreshInterval);
			}
			break;
			case WEB_REFRESH_ON_ERROR:
				webView.reload();
				break;

		default:
			break;
		}
	}
	
	/**
	 * Clears the static sConfigCallback through reflection, using the inner path before Jelly Bean
	 * and BrowserFrame directly after it. Lookup and access failures are swallowed, so a missing
	 * field has no effect.
	 */
	public  void releaseAllWebViewCallback() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Field field = WebView.class.getDeclaredField("mWebViewCore");
				field = field.getType().getDeclaredField("mBrowserFrame");
				field = field.getType().getDeclaredField("sConfigCallback");
				field.setAccessible(true);
				field.set(null, null);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			}
		} else {
			try {
				Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
				if (sConfigCallback != null) {
					sConfigCallback.setAccessible(true);
					sConfigCallback.set(null, null);
				}
			} catch (NoSuchFieldException e) {
			} catch (ClassNotFoundException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

}
