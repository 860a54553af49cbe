/*
 * Shows a rotating set of downloaded screenshots in a cross-fading ImageSwitcher. setArguments
 * builds the ScreenshotPlayerBiz, which parses the playlist and starts downloading, then builds
 * the switcher. handleStart then launches a background loop that asks the biz for the next bitmap
 * and delay. It hands each bitmap to the main thread through a small AsyncTask and sleeps for the
 * delay. handleRelease sets the released flag that ends that loop and stops the biz's downloader.
 */
package com.meltevan.playcore.player.screenshotplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.R;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.playcore.player.screenshotplayer.bll.ScreenshotPlayerBiz;
import com.meltevan.playcore.player.screenshotplayer.domain.RefreshInfo;

public class ScreenshotPlayer extends Player implements ViewSwitcher.ViewFactory  {

	private ImageSwitcher view;
	private ScreenshotPlayerBiz biz;
	/**置为true后刷新线程退出循环*/
	private boolean released=false;
	
	public ScreenshotPlayer(){
Log.i("ScreenshotPlayer", "---扩展版网页截屏播放器版本00701----");		
	}
	@Override
	public void setFrame(int frame) {

	}

	@Override
	public int getFrame() {
		return 0;
	}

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
	public void setLocation(String tplName, String key, int width, int height,
			int x, int y) {
		super.setLocation(tplName, key, width, height, x, y);

	}
	 Context mContext ;  
	 /**
	  * Starts as FIT_XY in setArguments and may be replaced by the biz callback while the biz is
	  * constructed; makeView reads it each time it builds an image view.
	  */
	 ImageView.ScaleType  scaleType;
	@Override 
	public void setArguments(Arguments arguments) {
		// setFactory below calls makeView straight away for both of the switcher's image views, so
		// mContext and scaleType (from the biz's arguments) must be set first.
		mContext=context; 
		scaleType=ImageView.ScaleType.FIT_XY;
      // The biz calls this from its constructor when the arguments carry a scaleType attribute, so
      // the value is in place before setFactory runs.
      ScreenshotPlayerBiz.ChangeScaleType changeType=new ScreenshotPlayerBiz.ChangeScaleType() {
		@Override
		public void onChangeScaleType(ImageView.ScaleType scaleType) {
			ScreenshotPlayer.this.scaleType=scaleType;
		}
	};
		 biz=new ScreenshotPlayerBiz(arguments,context,changeType); 
		view=new ImageSwitcher(context);
        view.setFactory(this);  
        view.setInAnimation(context,R.anim.in_alpha); 
        view.setOutAnimation(context,R.anim.out_alpha); 
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public View getView() { 
		return view;
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	protected void handleInit(Context context, String host) {

	}

	@Override
	protected void handlePrepare() {
		// Signals readiness at once; downloading already began when setArguments constructed the
		// biz.
		ready();
	}

	@Override
	protected void handleStart() {
		startRefreshThread();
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
		// The flag is checked only at the top of the refresh loop, so that thread exits after
		// finishing its current sleep.
		released=true;
		biz.release();
	}

	@Override
	protected void handleOtherMsg(Message msg) {

	}
	private boolean returnView=false;
	@Override 
	public View makeView() {
			ImageView iv = new ImageView(mContext);  
			iv.setScaleType(scaleType);
			iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));  
			return iv;
	} 

	/**
	 * doInBackground passes the bitmap through unchanged; the task exists so that onPostExecute,
	 * which runs on the main thread, is where the switcher gets its new image.
	 */
	private final class BitmapUpdateTask extends AsyncTask<Bitmap, Integer, Bitmap> { 
		 
		@Override
		protected Bitmap doInBackground(Bitmap... bms) {  
			return bms[0];

		}
 
		
		@Override
		protected void onPostExecute(Bitmap result) { 
			// The biz returns null when the bitmap equals the one it last returned, so an
			// unchanged picture triggers no switch and no fade animation.
			if (result != null&&view!=null) { 
				view.setImageDrawable(new BitmapDrawable(mContext.getResources(),result));
			} 
		} 
	}

	private void startRefreshThread(){
		Thread t=new Thread(){ 
			public void run() {
				while(!released){
					Log.i("ScreenshotPlayer", "----刷新界面开始-----");
					// Each call also advances the biz's per-item counters, so this thread is the
					// one that drives the playlist timing.
					RefreshInfo info=biz.getNextRefreshTime();
					int refreshInterval=info.getRefreshInterval();
					 BitmapUpdateTask bitmapUpdateTask=new BitmapUpdateTask();
					 bitmapUpdateTask.execute(info.getBm()); 
					Log.i("ScreenshotPlayer", "----"+refreshInterval+"毫秒后重新刷新界面-----");
					try {
						// The interval comes from the biz: normally the item's refresh interval,
						// but shorter for the last slice of an item's length.
						Thread.sleep(refreshInterval);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		};
		t.start();
	}
}
