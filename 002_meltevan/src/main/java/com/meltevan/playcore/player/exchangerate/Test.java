/*
 * Loads exchange-rate entries from a cache file, then polls a server for fresh ones and passes
 * each non-empty result to a CallBack. start() runs a thread that reads er/1.xml under external
 * storage and reports any entries from it. The thread then calls doConnect() every 10 s.
 * doConnect() posts an XML request built from the RateSettingInfo and preTime, decodes the reply,
 * parses it with pareInputStream(), caches the raw reply through saveToFile() and reports the
 * entries. pareInputStream() works through the shared fields infoList, rateInfo and preTime.
 * ReConnThread adds a retry round with growing waits on the signal monitor.
 */
package com.meltevan.playcore.player.exchangerate;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.meltevan.playcore.player.exchangerate.infos.RateInfo;
import com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo;
import com.meltevan.playcore.player.screenshotplayer.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;

public class Test{

	/**
	 * Monitor that ReConnThread waits on, so setStop() can cut a wait short with notify().
	 */
	private Object signal = new Object();
	private String TAG = "Test";
	/**
	 * Both constructors replace this literal with the current time, so the first request's dt is
	 * the construction time.
	 */
	private String preTime = "1971-01-01 00:00:00";
	private Timer timer;
	private Thread pollThread;
	/**
	 * Server replies are decoded as UTF-16LE. The cache file and re-encoded replies are parsed as
	 * UTF-8.
	 */
	private final String NET_INPUTENCODING = "utf-16le";
	private final String LOCAL_INPUTENCODING = "utf-8";

	/**
	 * pareInputStream() replaces this with a new list at START_DOCUMENT, so both readFromFile()
	 * and doConnect() overwrite it.
	 */
	public List<RateInfo> infoList = null;
	/**
	 * Entry being filled between an ER start tag and its end tag.
	 */
	private RateInfo rateInfo = null;
	private String projectDir;// 项目根目录
	private RateSettingInfo setting = null;// 配置信息
	private CallBack callBack;

	public Test() {
		getCurrentDate();
	}

	public Test(String projectDir, RateSettingInfo setting) {
		this.projectDir = projectDir;
		this.setting = setting;
		getCurrentDate();
	}

	// 获取当前时间，默认值
	private void getCurrentDate() {
		preTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Each call makes a new thread and overwrites pollThread, so release() interrupts only the
	 * latest one.
	 */
	public void start() {
		pollThread = new Thread() {
			@Override
			public void run() {
				Log.i(TAG, "-------------业务类开始工作-----------------");
				List<RateInfo> infos = readFromFile();// 首先本地读取数据文件
				// Cached entries are shown at once. Polling follows with or without a cache.
				if (infos != null && infos.size() > 0) {// 如果成功就显示数据
					infoList = infos;
					if (callBack != null) {
						Log.i(TAG,"---------------------------本地成功");
						callBack.onSuccess(infoList);
					}
				}
					
					// Polls every 10 s until release() interrupts the thread.
					while(true){
						try {
							// The sleep comes before the request, so network data first arrives at
							// least 10 s after start().
							sleep(10*1000);
							
							doConnect();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
			}
		};
		pollThread.start();
	}

	// 尝试连接服务器，并解析xml数据
	public boolean doConnect() {
		Log.i(TAG, "---doconnect()--------");
		String url = setting.getUrl();// 获取服务器API
		// With protocol "P" and group "G", this builds <xml><p v='P'/><er g='G' dt='...' /></xml>,
		// with dt set to preTime.
		String paramsXml = "<xml><p v='" + setting.getProtolcolNo() + "'/><er g='"+setting.getGroupId()+"' dt='" + preTime + "' /></xml>";

		InputStream is = HttpUtils.sendPostMessage(url, paramsXml, NET_INPUTENCODING);
		// A null stream from the post gives a null result, so the method returns false.
		String result = getStreamString(is, NET_INPUTENCODING);
		Log.i(TAG, "result = " + result);
		if(!TextUtils.isEmpty(result)){
			// The decoded text is turned back into bytes so the same pull parser can read it as
			// UTF-8.
			InputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());//将返回的字节字符串转化为输入流,以便解析
			List<RateInfo> infos = pareInputStream(tInputStringStream, LOCAL_INPUTENCODING);
			Log.i(TAG, "-------infos.size()-------------" + infos.size());
			if (infos != null && infos.size() > 0) {
				// Only a reply that parsed into at least one entry is cached, so an empty reply
				// keeps the previous cache file.
				saveToFile(result);// 保存文件
				infoList = infos;
				if(callBack != null){
					callBack.onSuccess(infoList);
					Log.i(TAG,"-------网络请求成功--------");
				}
				return true;
			}
		}
		return false ;
	}

	// 程序发生退出
	public void release() {
		Log.i(TAG,"-------------开始释放业务类-----------------");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (pollThread != null) {
			pollThread.interrupt();
		}
		Log.i(TAG,"-------------业务类释放结束-----------------");
	}

	// 解析InputSteam流
	public List<RateInfo> pareInputStream(InputStream is, String inputEncoding) {
		XmlPullParser parser = Xml.newPullParser();
		String name = null;
		int eventType;
		try {
			parser.setInput(is, inputEncoding);
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// /xml开始
					infoList = new ArrayList<RateInfo>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if ("Exchange_Rate".equals(name)) {
						String time = parser.getAttributeValue(null, "dt");
						// preTime takes the current local time whenever an Exchange_Rate tag is
						// seen.
						time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
						if (time != null) {
							preTime = time;
							break;
						}
						break;
					} else if ("Remark".equals(name)) {
						Log.i("Remark", "--------免责说明:" + parser.nextText());
						break;
					}
					if ("ER".equals(name)) {
						rateInfo = new RateInfo();
						break;
					} else if ("Name".equals(name)) {
						// Child tags must sit inside an ER element. Outside one, rateInfo is null
						// and the resulting exception ends the parse.
						rateInfo.setName(parser.nextText());
						break;
					}
					if ("BuyingRate".equals(name)) {
						rateInfo.setBuyingRate(parser.nextText());
						break;
					} else if ("BuyingPrice".equals(name)) {
						rateInfo.setBuyingPrice(parser.nextText());
						break;
					} else if ("SellingRate".equals(name)) {
						rateInfo.setSellingRate(parser.nextText());
						break;
					} else if ("SellingPrice".equals(name)) {
						rateInfo.setSellingPrice(parser.nextText());
						break;
					} else if ("DiscountRate".equals(name)) {
						// The DiscountRate tag is stored through setDiscountPrice.
						rateInfo.setDiscountPrice(parser.nextText());
						break;
					} else if ("PublishTime".equals(name)) {
						rateInfo.setPublishTime(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("ER".equals(parser.getName())) {
						infoList.add(rateInfo);
						rateInfo = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoList;
	}

	/**
	 * <br>功能简述:从InputStream中读取数据
	 * @param inputStream 输入流
	 * @param inputEncoding 输入流的编码格式
	 * @return 读取到的字符串，失败时为null
	 */
	private String getStreamString(InputStream inputStream, String inputEncoding) {
		if (inputStream != null) {
			BufferedReader tBufferedReader;
			try {
				tBufferedReader = new BufferedReader(new InputStreamReader(
						inputStream, inputEncoding));
				StringBuffer tStringBuffer = new StringBuffer("");
				String sTempOneLine = new String("");
				// Line breaks are dropped, so "a\nb" becomes "ab".
				while ((sTempOneLine = tBufferedReader.readLine()) != null) {
					tStringBuffer.append(sTempOneLine);
				}
				return tStringBuffer.toString();
			}
			 catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/*
	 * 保存文件
	 */
	private void saveToFile(final String xml){
		Log.i(TAG, "------savetofile()--------");
		final int fileName=1;
		Thread t =new Thread(){
			@Override
			public void run() {
				String fileDir = Environment.getExternalStorageDirectory().toString() + File.separator + "er";
				File cacheDir = new File(fileDir);
				// The parent is the external storage root itself.
				File prent = cacheDir.getParentFile();
				if(xml == null)
					return;
				if(!prent.exists())
					prent.mkdirs();
				if(!cacheDir.exists())
					cacheDir.mkdirs();
				File cache = new File(fileDir+File.separator+fileName+".xml");
				if(!cache.exists()){
					try {
						cache.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileWriter fwriter = null;
				try{
					Log.i("saveToFile:", "---保存缓存文件，文件名:" + cache.getName() + "---");
					// FileWriter without append truncates the file, so the cache holds only the
					// latest reply.
					fwriter = new FileWriter(cache);
					fwriter.write(xml);
				} catch(IOException e){
					e.printStackTrace();
				}finally {
					if (fwriter != null) {
						try {
							fwriter.flush();
							fwriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * Returns null when the cache file is absent. A file that fails mid-parse yields the entries
	 * read before the error.
	 */
	private List<RateInfo> readFromFile(){
		Log.i(TAG, "--------readFromFile()-------");
		String fileDir = Environment.getExternalStorageDirectory().toString() + File.separator + "er";
		
		File cache = new File(fileDir+File.separator+1+".xml");
		if(cache.exists()){
			try {
				InputStream inputStream = new FileInputStream(cache);
				return pareInputStream(inputStream, "utf-8");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Only onSuccess is called in this class, each time with the list just parsed.
	 */
	public interface CallBack {
		void onSuccess(List<RateInfo> infoList);

		void onFail(List<RateInfo> infoList);
	}

	/**
	 * A single round: one doConnect(), then backoff retries if it failed, then one wait of
	 * refreshInterval on signal. run() then returns.
	 */
	class ReConnThread extends Thread {
		/**
		 * The wait starts at 2000 ms. Each failure adds 2000 while the wait is under 10000, so the
		 * waits are 2, 4, 6, 8, 10, 10... s.
		 */
		int sleepInterval = 2 * 1000;// 默认为2s，每次增加2s
		boolean flag = true;

		@Override
		public void run() {
			if (Test.this.doConnect()) {
				flag = false;
			}
			if (flag) {
				reConnectNet();
			}
			if (flag) {
				try {
					synchronized (signal) {
						signal.wait(setting.getRefreshInterval());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void setStop() {
			synchronized (signal) {
				signal.notify();
			}
			// The flag is cleared after the notify. The loop condition runs doConnect() before it
			// checks flag, so one more request may follow setStop().
			flag = false;
		}

		/**
		 * 重连网络，直至成功为止
		 */
		private void reConnectNet() {
			Log.i(TAG, "-------------本轮退避网络通信开始---------------");
			while (!(Test.this.doConnect()) && flag) {
				Log.i(TAG, "-------------退避时间:" + sleepInterval + "毫秒---------------");
				try {
					synchronized (signal) {
						signal.wait(sleepInterval);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sleepInterval < 10 * 1000) {
					sleepInterval += 1 * 2000;
				}
			}
		}
	}

	// 给外界提供线程停止
	ReConnThread reConnThread = new ReConnThread();
}
