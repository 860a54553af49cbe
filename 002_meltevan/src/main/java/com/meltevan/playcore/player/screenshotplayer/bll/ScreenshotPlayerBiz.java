/*
 * Turns a playlist from player arguments into timed screenshot downloads and tells the display
 * side which bitmap to show and for how long. The constructor parses items and scale type, sets
 * the storage folder and a fallback image, then starts a downloader thread. That thread visits
 * items in turn, polling a server over HTTP POST for each item's length and saving new pictures
 * into the item. getNextRefreshTime is polled by the player. It walks the same list with its own
 * index and counter, returning an item's saved bitmap (or the fallback) with a delay. release
 * stops the downloader by setting stopFlag and waking its wait.
 */
package com.meltevan.playcore.player.screenshotplayer.bll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltevan.playcore.R;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.playcore.player.screenshotplayer.domain.PlayItem;
import com.meltevan.playcore.player.screenshotplayer.domain.RefreshInfo;
import com.meltevan.playcore.player.screenshotplayer.utils.HttpUtils;
import com.meltevan.preference.MeltevanProviderPreference;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class ScreenshotPlayerBiz {
	/**
	 * Which refresh slice of the current item getNextRefreshTime is on; starts at 1 and resets to
	 * 1 when the item's length is used up.
	 */
	int refreshCount = 1; 
	int currentItemIndex = 0; 
	private String url;
	private List<PlayItem> items;
	private boolean stopFlag = false;
	/**
	 * Lock the downloader waits on for an item's length; release notifies it so the thread does
	 * not sit out the remaining time.
	 */
	private Object signal;
	private Bitmap default_image;
	private Thread downloadThread;

	public interface ChangeScaleType {
		void onChangeScaleType(ImageView.ScaleType scaleType);
	}

	public ScreenshotPlayerBiz(Arguments arguments, Context context,
			ChangeScaleType changeType) {
		// Order matters: init needs the parsed items to set their folder and protocol, and
		// downloadPicture needs the list to decide whether to start at all.
		parseXML(arguments,changeType,context);
		init(context);
		downloadPicture();
	}

	public void parseXML(Arguments arguments, ChangeScaleType changeType,Context context) { 
		Log.i("ScreenshotPlayer", "---条件解析开始----");		
		items = new ArrayList<PlayItem>(); 
		
		String RTDA_IP_NODE="rtda_ip";
		String RTDA_PORT_NODE="rtda_port"; 
		
		String ip=MeltevanProviderPreference.getMeltevanPreference(context, RTDA_IP_NODE);
		String port=MeltevanProviderPreference.getMeltevanPreference(context, RTDA_PORT_NODE);
		// When either preference is missing, url stays null.
		if(ip!=null&&port!=null){
			url = "http://"+ip+":"+port+"/getimage/";
		} 
		String scaleTypeValue=arguments.getAttribute("scaleType");
		ImageView.ScaleType scaleType;
		// A present value outside 1 to 4 keeps FIT_XY but still reaches the callback; an absent or
		// empty attribute leaves the player's own default untouched.
		if(scaleTypeValue!=null&&!scaleTypeValue.isEmpty()){
			scaleType=ImageView.ScaleType.FIT_XY;
			//1居中适应，2拉伸，3矩阵，4居中
			if("1".equals(scaleTypeValue)){
				scaleType=ImageView.ScaleType.FIT_CENTER;
			}else if("2".equals(scaleTypeValue)){
				scaleType=ImageView.ScaleType.FIT_XY;
			}else if("3".equals(scaleTypeValue)){
				scaleType=ImageView.ScaleType.MATRIX;
			}else if("4".equals(scaleTypeValue)){
				scaleType=ImageView.ScaleType.CENTER;
			}
			if(scaleType!=null&&changeType!=null){
				changeType.onChangeScaleType(scaleType);
			}
		}
		
		List<Arguments> children=arguments.getChildNodeList();
		for (Arguments argumentsItem : children) {
			PlayItem item = new PlayItem();
			// A missing or non-numeric len or refreshInterval makes Integer.valueOf throw
			// NumberFormatException out of the constructor.
			item.setLen(Integer.valueOf(argumentsItem.getAttribute("len")));
			item.setName(argumentsItem.getAttribute("name"));
			item.setRefreshInterval(Integer.valueOf(argumentsItem
					.getAttribute("refreshInterval")));
			items.add(item);
		} 
Log.i("ScreenshotPlayer", "---条件解析结束----");		
	}

	private void init(Context context) {

		Log.i("ScreenshotPlayer", "---初始化开始----");
		String picPath = null;
		// Uses a folder under external storage when it is mounted, otherwise a folder in the app's
		// private files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			picPath = Environment.getExternalStorageDirectory()
					+ File.separator + "meltevan" + File.separator
					+ "screenshot";
		} else {
			picPath = context.getFilesDir().getAbsolutePath() + File.separator
					+ "screenshot";
		}
		String protocolNo="1157";
		for (PlayItem item : items) {
			item.setDir(picPath);
			item.setProtocol(protocolNo);
		}

		File defaultPic = new File(picPath + File.separator
				+ "download_default.jpg");
		// A download_default.jpg placed in that folder overrides the bundled drawable as the image
		// shown before any item has a bitmap.
		if (defaultPic.exists()) {
			default_image = BitmapFactory.decodeFile(picPath + File.separator
					+ "download_default.jpg");
		} else {
			default_image = ((BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.download_default)).getBitmap();
		}
		if (items.size() == 0) {
			Toast.makeText(context, "未读到节目单或者节目单为空", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void downloadPicture() {
		// With an empty playlist no thread is started and signal stays null, which release checks
		// for.
		if (items.size() == 0) {
			return;
		}
		signal = new Object();
		downloadThread = new Thread() {
			int currentIndex = 0;

			public void run() {
				downloadPictureFromHttp();
			}

			

			public void downloadPictureFromHttp() {
				while (!stopFlag) {
					Log.i("ScreenshotPlayer", "---下载第:" + currentIndex + "个素材----");
					final PlayItem item = items.get(currentIndex);
					int lenght = item.getLen();
					final int refreshInterval = item.getRefreshInterval();
					final String data = item.getPostData();
					// A new Timer per item: its task polls the server repeatedly while the outer
					// thread waits out the item's length, then the timer is cancelled.
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						PlayItem myItem;

						public void run() {
							if (myItem == null) {
								myItem = items.get(currentIndex);
							}
							Log.i("ScreenshotPlayer", "---------url:" + url+ "-----------");
							Log.i("ScreenshotPlayer", "---------data:" + data+ "-----------");
							InputStream is = HttpUtils.sendPostMessage(url,data, "utf-16le");
							if (is != null) {
								Log.i("ScreenshotPlayer", "---------收到Post输入量正在解析-----------");
								XmlPullParser xmlParser = Xml.newPullParser();
 								String pictureUrl = null;
								try {
 									xmlParser.setInput(is, "utf-16le");
									for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser
											.next()) {
										switch (eventType) {
										case XmlPullParser.START_TAG:
											if ("img".equals(xmlParser.getName())) {
												String timeStamp = xmlParser
														.getAttributeValue(null,
																"dt");
												// Only a changed dt timestamp yields a picture URL,
												// so an unchanged image is not fetched again.
												if (!timeStamp.equals(myItem
														.getTime())) {
													myItem.setTime(timeStamp);
													pictureUrl = xmlParser
															.getAttributeValue(
																	null, "c");
												}
											}
											break;
										}
									}
									myItem.saveBm(pictureUrl);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Log.i("ScreenshotPlayer", "---------收到的输入流为空-----------");
							}
							Log.i("ScreenshotPlayer", "---"+refreshInterval+"毫秒后重新发起请求----");
						}
					};
					// Fixed-delay schedule with no initial delay: first request at once, then one
					// every refreshInterval ms. For example, len 10000 and refreshInterval 3000
					// give requests at about 0, 3000, 6000 and 9000 ms.
					timer.schedule(task, 0, refreshInterval);
					Log.i("ScreenshotPlayer", "沉睡" + lenght + "毫秒");
					synchronized (signal) {
						try {
							signal.wait(lenght);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					timer.cancel();
					Log.i("ScreenshotPlayer", "释放currentItem:" + currentIndex);
					// Wraps to the first item after the last, so the playlist cycles until
					// release.
					currentIndex = (currentIndex + 1) % items.size();
				}
			}
		};
		downloadThread.start();
	}
	public void release() {
 Log.i("ScreenshotPlayer", "---开始释放资源----"); 
		stopFlag = true;
		if (signal != null) {
			synchronized (signal) {
				signal.notify();
			}
		}
 Log.i("ScreenshotPlayer", "---释放资源结束----"); 
	}
	Bitmap oldBm;
	/**
	 * The loop looks from currentItemIndex for the first item that already has a bitmap, so items
	 * without a download are skipped. With none, the fallback image is used with the current
	 * item's timing.
	 */
	public RefreshInfo getNextRefreshTime() {
		RefreshInfo info = new RefreshInfo();
		int refreshInterval = 60 * 1000;
		
		Bitmap bitmap = default_image;
		if (items.size() != 0) {
			int arrayLenght = items.size();
 			PlayItem playitem = items.get(currentItemIndex);
			for (int i = currentItemIndex; i < arrayLenght+currentItemIndex; i++) {
				PlayItem item = items.get(i % arrayLenght);
				Bitmap bm = item.getBm();
				if (bm != null) {
 					currentItemIndex = i%arrayLenght;
					playitem = item;
					bitmap = bm;
					break;
				} 
			}
			refreshInterval = playitem.getRefreshInterval();
			int lenght = playitem.getLen();
			// Splits an item's length into refreshInterval slices. With len 10000 and interval
			// 3000, counts 1 to 3 each return 3000. At count 4, 12000 exceeds 10000, so 10000 -
			// 3000*3 = 1000 is returned and the next item starts, for 10000 in total.
			if (lenght >= refreshInterval * refreshCount) {
				refreshCount++;
			} else {
				refreshInterval = lenght - refreshInterval* (refreshCount - 1);
				refreshCount = 1;
				currentItemIndex= (currentItemIndex + 1) % arrayLenght;
			}
		}
		// Comparing by reference against the last bitmap sent lets the player skip redisplaying an
		// unchanged image.
		if(bitmap!=oldBm){
			info.setBm(bitmap);
			oldBm=bitmap;
		}else{
			info.setBm(null);
		}
		info.setRefreshInterval(refreshInterval);
		return info;
	}
}
