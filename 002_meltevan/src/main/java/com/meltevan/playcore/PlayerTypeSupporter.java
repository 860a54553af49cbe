/*
 * Keeps tables that map a file extension or keyword to the fully qualified class name of the
 * player for it, and turns a program's type string into a Type. At class load, getPlayerType picks
 * a board-specific overlay by Build.DEVICE and merges it into the base table, which becomes
 * PLAYERTYPE. PLAYERTYPE2 holds a separate table with no board overlay. parseRegistry can later
 * overwrite PLAYERTYPE entries from the core.xml asset. parseType reads PLAYERTYPE to check
 * through Class.forName that a player class can be loaded, and for many types appends to the
 * program's name a suffix equal to one of the table keys.
 */
package com.meltevan.playcore;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evnetix.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlayerTypeSupporter {

	private static final String TAG = "PlayerTypeSupporter";

	/**
	 * Result of parseType. UNKOWN is also what it returns for a null program, an unmatched type
	 * string or a player class that cannot be loaded.
	 */
	public enum Type {
		TEXT, FONT, IE, PIC, VIDEO, WEATHER, UNKOWN, RTSP, CLOCK, GALLERY, ICS, PDF, NEWSPAPER, AUDIO, SCREENSHOT, SCREENPLAYER, DTMB2,

		CHANGERATE, DTMB, HLS, TDC,COST
	};

	/**
	 * Keys are case-sensitive, which is why gif is listed as both "gif" and "GIF" while other
	 * extensions appear only in lower case. getPlayerType changes this map in place, so after
	 * class loading it already contains the board overlay.
	 */
	private static Map<String, String> TYPE_BASE = new HashMap<String, String>() {
		private static final long serialVersionUID = 2014120410L;

		{
			/* 图片播放器 */
			put("jpg", "com.meltevan.playcore.player.LocalPicturePlayer");
			put("png", "com.meltevan.playcore.player.LocalPicturePlayer");
			/* 视频播放 */
			put("mp4", "com.meltevan.playcore.player.VideoPlayer");
			put("3gp", "com.meltevan.playcore.player.VideoPlayer");
			put("avi", "com.meltevan.playcore.player.VideoPlayer");
			put("rmvb", "com.meltevan.playcore.player.VideoPlayer");
			put("wmv", "com.meltevan.playcore.player.VideoPlayer");

			// These containers go to a different player class than the extensions above. Some
			// board overlays, such as TYPE_GR20 and TYPE_RUIAN, replace part of this split.
			put("mpg", "com.evvato.rtspplayer.NewVideoPlayer");
			put("flv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mkv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mov", "com.evvato.rtspplayer.NewVideoPlayer");
			put("ts", "com.evvato.rtspplayer.NewVideoPlayer");

			/* GIF图片播放器 */
			put("gif", "com.meltevan.playcore.player.gif.GifPlayer");
			put("GIF", "com.meltevan.playcore.player.gif.GifPlayer");

			/* 流播放器 */
			put("rtsp", "com.meltevan.playcore.player.RtspPlayer");
			/* ijkplayer的流播放器 */
			put("rtsp2", "com.meltevan.ijkplayer.media.widget.media.player.VideoPlayer");
			put("m3u8", "com.meltevan.ijkplayer.media.widget.media.HLSPlayer");
			put("gasket", "com.meltevan.ijkplayer.media.widget.media.GasketPlayer");
			/* 点播流播放器 */
			put("demand", "com.demand.utils.TimingRequestPlayer");
			put("newdemand", "com.demand.newdemand.DemandPlayer");
			/* 分片模式 */
			put("hls", "com.meltevan.playcore.player.ListVideoPlayer");
			/* 天气播放器 */
			put("weather", "com.meltevan.winallplayer.weatherplayer.WeatherPlayer");
			/* 网页播放器 */
			put("webpage", "com.meltevan.playcore.player.Web2Player");

			/* ICS播放器 */
			put("icsplayer", "com.evvato.winallplayer.icsplayer.player.ICSPlayer");
			/* ICS 网页播放器 */
			put("ics", "com.meltevan.playcore.player.icsWeb2Player");


			/* ICS插件系列 */

			/* ICS 按钮插件 */
			put("buttonplugin", "com.evvato.winallplayer.icsplayer.plugin.buttonplugin.ButtonPlugin");
			/* ICS 轮播插件（相册视频）*/
			put("photoalbumplugin", "com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.PhotoAlbumPlugin");
			put("videoplugin", "com.evvato.winallplayer.icsplayer.plugin.videoplugin.VideoPlugin");
			/* ICS 网页插件 */
			put("webpageplugin", "com.evvato.winallplayer.icsplayer.plugin.webpageplugin.WebpagePlugin");
			/* ICS pdf 插件 */
			put("pdfplugin", "com.evvato.winallplayer.icsplayer.plugin.pdfplugin.PDFPlugin");
			/* ICS rss 插件 */
			put("rssplugin", "com.evvato.winallplayer.icsplayer.plugin.rssplugin.RSSPlugin");
			/* app 插件 */
			put("appplugin", "com.evvato.winallplayer.icsplayer.plugin.appplugin.AppPlugin");

			put("txt", "com.meltevan.playcore.player.txt.TextPlayer");
			put("font", "com.meltevan.playcore.player.txt.TextPlayer");
			put("clock", "com.meltevan.playcore.player.ClockPlayer");
			put("pdf", "com.artifex.mupdfdemo.PDFPlayer");
			put("dpp", "com.evvato.plugmanager.player.DisplayPlayer");
			put("mp3", "com.meltevan.playcore.player.AudioPlayer");
			/* 内部小屏播放器 */
			put("screenplayer", "com.meltevan.winallplayer.screenplayer.InnerScreenPlayer");
			/* 网页截图 */
			put("screenshot", "com.meltevan.playcore.player.screenshotplayer.ScreenshotPlayer");
			/* 汇率控件 */
			put("exrate", "com.meltevan.playcore.player.exchangerate.ExchangeRatePlayer");
			/* 二维码控件 */
			put("tdc", "com.meltevan.playcore.player.two_dimension_code.TDCPlayer");
			/* 飞线控件 */
			put("cost", "com.meltevan.playcore.player.feixian.FeixianTextPlayer");

		}
	};

	/**
	 * 点播播放器类型
	 */
	private static Map<String, String> TYPE_BASE_DIANBO = new HashMap<String, String>() {
		private static final long serialVersionUID = 202073010L;

		{
			/* 图片播放器 */
			put("jpg", "com.meltevan.playcore.player.LocalPicturePlayer");
			put("png", "com.meltevan.playcore.player.LocalPicturePlayer");
			/* 视频播放 */
			put("mp4", "com.meltevan.playcore.player.DVideoPlayer");
			put("3gp", "com.meltevan.playcore.player.DVideoPlayer");
			put("avi", "com.meltevan.playcore.player.DVideoPlayer");
			put("rmvb", "com.meltevan.playcore.player.DVideoPlayer");
			put("wmv", "com.meltevan.playcore.player.DVideoPlayer");

			put("mpg", "com.evvato.rtspplayer.NewVideoPlayer");
			put("flv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mkv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mov", "com.evvato.rtspplayer.NewVideoPlayer");
			put("ts", "com.evvato.rtspplayer.NewVideoPlayer");

			/* GIF图片播放器 */
			put("gif", "com.meltevan.playcore.player.gif.GifPlayer");
			put("GIF", "com.meltevan.playcore.player.gif.GifPlayer");

			/* 流播放器 */
			put("rtsp", "com.meltevan.playcore.player.RtspPlayer");
			/* ijkplayer的流播放器 */
			put("rtsp2", "com.meltevan.ijkplayer.media.widget.media.player.VideoPlayer");
			put("m3u8", "com.meltevan.ijkplayer.media.widget.media.HLSPlayer");
			put("gasket", "com.meltevan.ijkplayer.media.widget.media.GasketPlayer");
			/* 点播流播放器 */
			put("demand", "com.demand.utils.TimingRequestPlayer");
			put("newdemand", "com.demand.newdemand.DemandPlayer");
			/* 分片模式 */
			put("hls", "com.meltevan.playcore.player.ListVideoPlayer");
			/* 天气播放器 */
			put("weather", "com.meltevan.winallplayer.weatherplayer.WeatherPlayer");
			/* 网页播放器 */
			put("webpage", "com.meltevan.playcore.player.Web2Player");

			/* ICS播放器 */
			put("icsplayer", "com.evvato.winallplayer.icsplayer.player.ICSPlayer");
			/* ICS 网页播放器 */
			put("ics", "com.meltevan.playcore.player.icsWeb2Player");


			/* ICS插件系列 */

			/* ICS 按钮插件 */
			put("buttonplugin", "com.evvato.winallplayer.icsplayer.plugin.buttonplugin.ButtonPlugin");
			/* ICS 轮播插件（相册视频）*/
			put("photoalbumplugin", "com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.PhotoAlbumPlugin");
			put("videoplugin", "com.evvato.winallplayer.icsplayer.plugin.videoplugin.VideoPlugin");
			/* ICS 网页插件 */
			put("webpageplugin", "com.evvato.winallplayer.icsplayer.plugin.webpageplugin.WebpagePlugin");
			/* ICS pdf 插件 */
			put("pdfplugin", "com.evvato.winallplayer.icsplayer.plugin.pdfplugin.PDFPlugin");
			/* ICS rss 插件 */
			put("rssplugin", "com.evvato.winallplayer.icsplayer.plugin.rssplugin.RSSPlugin");
			/* app 插件 */
			put("appplugin", "com.evvato.winallplayer.icsplayer.plugin.appplugin.AppPlugin");

			put("txt", "com.meltevan.playcore.player.txt.TextPlayer");
			put("font", "com.meltevan.playcore.player.txt.TextPlayer");
			put("clock", "com.meltevan.playcore.player.ClockPlayer");
			put("pdf", "com.artifex.mupdfdemo.PDFPlayer");
			put("dpp", "com.evvato.plugmanager.player.DisplayPlayer");
			put("mp3", "com.meltevan.playcore.player.AudioPlayer");
			/* 内部小屏播放器 */
			put("screenplayer", "com.meltevan.winallplayer.screenplayer.InnerScreenPlayer");
			/* 网页截图 */
			put("screenshot", "com.meltevan.playcore.player.screenshotplayer.ScreenshotPlayer");
			/* 汇率控件 */
			put("exrate", "com.meltevan.playcore.player.exchangerate.ExchangeRatePlayer");
			/* 二维码控件 */
			put("tdc", "com.meltevan.playcore.player.two_dimension_code.TDCPlayer");
		}
	};

	/**
	 * Overlay used when Build.DEVICE is "rk3288" or "rk3399" and Build.MODEL is "nv60". It sends
	 * mp4, 3gp, rmvb, wmv and ts to RotatableVideoPlayer and adds "dtmb2".
	 */
	public static Map<String, String> TYPE_SX20_SECOND = new HashMap<String, String>() {
		{
			put("webpage", "com.meltevan.playcore.player.Web2Player");
			put("dtmb2", "com.meltevan.playcore.player.dtmb2.AVPlayer");
			put("mp4", "com.meltevan.playcore.player.RotatableVideoPlayer");
			put("3gp", "com.meltevan.playcore.player.RotatableVideoPlayer");
			put("rmvb", "com.meltevan.playcore.player.RotatableVideoPlayer");
			put("wmv", "com.meltevan.playcore.player.RotatableVideoPlayer");
			put("ts", "com.meltevan.playcore.player.RotatableVideoPlayer");
		}
	};

	/**
	 * 新网页播放器,硬件版本
	 */
	private static Map<String, String> TYPE_SX20 = new HashMap<String, String>() {
		{
			// Overlay for device "56iqDS". It moves "ts" from NewVideoPlayer to VideoPlayer and
			// adds "dtmb2", a key the base table lacks.
			put("webpage", "com.meltevan.playcore.player.Web2Player");
			put("ts", "com.meltevan.playcore.player.VideoPlayer");
			put("dtmb2", "com.meltevan.playcore.player.dtmb2.AVPlayer");
		}
	};

	/**
	 * 硬件硬解
	 */
	private static Map<String, String> TYPE_GR20 = new HashMap<String, String>() {
		{
			// Overlay for "sugar-ref001". It moves mpg and flv to VideoPlayer and gives dtmb2 its
			// own AVPlayer class.
			put("mpg", "com.meltevan.playcore.player.VideoPlayer");
			put("flv", "com.meltevan.playcore.player.VideoPlayer");
			put("dtmb2", "com.meltevan.playcore.player.guiruiplayer.AVPlayer");
		}
	};
	/**
	 * 海思主板
	 */
	private static Map<String, String> TYPE_HS = new HashMap<String, String>() {
		{
			// Overlay for "LgHi3751V310_1024M". It adds dtmb and moves mp4, 3gp, avi and wmv from
			// VideoPlayer to NewVideoPlayer.
			put("webpage", "com.meltevan.playcore.player.Web2Player");
			put("dtmb", "com.meltevan.playcore.player.haisiplayer.WbPlayer");
			put("mp4", "com.evvato.rtspplayer.NewVideoPlayer");
			put("3gp", "com.evvato.rtspplayer.NewVideoPlayer");
			put("avi", "com.evvato.rtspplayer.NewVideoPlayer");
			put("wmv", "com.evvato.rtspplayer.NewVideoPlayer");
		}
	};
	/**
	 * 硬件3288
	 */
	private static Map<String, String> TYPE_ZY3288 = new HashMap<String, String>() {
		{
			// Overlay for rk3288/rk3399 when the model is not "nv60". It moves ts to VideoPlayer
			// and moves wmv, rmvb and avi to NewVideoPlayer.
			put("webpage", "com.meltevan.playcore.player.Web2Player");
			put("ts", "com.meltevan.playcore.player.VideoPlayer");
			put("dtmb", "com.meltevan.playcore.player.dtmb2.AVPlayer");
			put("wmv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("rmvb", "com.evvato.rtspplayer.NewVideoPlayer");
			put("avi", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mp4", "com.meltevan.playcore.player.VideoPlayer");
		}
	};
	/**
	 * 硬件 瑞安
	 */
	private static Map<String, String> TYPE_RUIAN = new HashMap<String, String>() {
		{
			// Differs from TYPE_RUIAN_A89 only in the class used for dtmb.
			put("dtmb", "com.meltevan.playcore.player.ruianplayer.AVPlayer");
			put("ts", "com.meltevan.playcore.player.VideoPlayer");
			put("mpg", "com.evvato.rtspplayer.NewVideoPlayer");
			put("flv", "com.meltevan.playcore.player.VideoPlayer");
			put("mkv", "com.meltevan.playcore.player.VideoPlayer");
			put("mov", "com.meltevan.playcore.player.VideoPlayer");
			put("rmvb", "com.evvato.rtspplayer.NewVideoPlayer");
		}
	};
	/**
	 * 瑞安硬件，A89
	 */
	private static Map<String, String> TYPE_RUIAN_A89 = new HashMap<String, String>() {
		{
			put("dtmb", "com.meltevan.playcore.player.ruianplayer.A89AVPlayer");
			put("ts", "com.meltevan.playcore.player.VideoPlayer");
			put("mpg", "com.evvato.rtspplayer.NewVideoPlayer");
			put("flv", "com.meltevan.playcore.player.VideoPlayer");
			put("mkv", "com.meltevan.playcore.player.VideoPlayer");
			put("mov", "com.meltevan.playcore.player.VideoPlayer");
			put("rmvb", "com.evvato.rtspplayer.NewVideoPlayer");
		}
	};
	/**
	 * MSTAR 主板
	 */
	private static Map<String, String> TYPE_MSTAR_358 = new HashMap<String, String>() {
		{
			// This overlay and TYPE_QJ_A40 each add only a dtmb entry, so every other key keeps
			// its base mapping on those boards.
			put("dtmb", "com.meltevan.playcore.player.mstar358.AVPlayer");
		}
	};
	/**
	 * 全志A40 主板 magton-perf
	 */
	private static Map<String, String> TYPE_QJ_A40 = new HashMap<String, String>() {
		{
			put("dtmb", "com.meltevan.playcore.player.qja40.AVPlayer");
		}
	};

	/**
	 * Must stay below every table above. Static initializers run in textual order, so if this line
	 * moved up, getPlayerType would find those tables still null. It holds the same map object as
	 * TYPE_BASE, and parseRegistry changes it later.
	 */
	public static Map<String, String> PLAYERTYPE = getPlayerType();

	/**
	 * 点播播放器类型
	 */
	public static Map<String, String> PLAYERTYPE2 = getPlayerTypeDianbo();

	/**
	 * The branches compare typeStr case by case and may rename the program as a side effect. A
	 * second call appends the suffix again: for example, "a" with "ie" becomes "a.webpage" and
	 * then "a.webpage.webpage". Class checks see core.xml entries only if parseRegistry has
	 * already run.
	 */
	public static Type parseType(Program program, String typeStr) {
		if (program == null) {
			return Type.UNKOWN;
		}
		String name = program.getName();
		if ("pic".equals(typeStr)) {
			// The extension test accepts only the listed spellings. "a.JPG" gives PIC, but "a.Jpg"
			// falls through to UNKOWN. Pictures and videos are never renamed.
			String ext = StringUtil.getExt(name);
			if (ext.equals("JPG") || ext.equals("jpg") || ext.equals("PNG") || ext.equals("png") || ext.equals("gif")
					|| ext.equals("GIF")) {
				return Type.PIC;
			}
		} else if ("video".equals(typeStr)) {
			// Only the 3gp test lowercases the extension. So "clip.3GP" gives VIDEO, while
			// "clip.MP4" ends as UNKOWN.
			if (StringUtil.getExt(name).toLowerCase().equals("3gp") || StringUtil.getExt(name).equals("mp4")
					|| StringUtil.getExt(name).equals("wmv") || StringUtil.getExt(name).equals("avi")
					|| StringUtil.getExt(name).equals("mpg") || StringUtil.getExt(name).equals("rmvb")
					|| StringUtil.getExt(name).equals("mkv") || StringUtil.getExt(name).equals("flv")
					|| StringUtil.getExt(name).equals("ts") || StringUtil.getExt(name).equals("mov")
			) {
				return Type.VIDEO;
			}
		} else {
			// text and audio return with no class check and no rename.
			if ("text".equals(typeStr)) {
				return Type.TEXT;
			} else if ("font".equals(typeStr)) {
				program.setName(name + ".font");
				return Type.FONT;
			} else if ("ie".equals(typeStr)) {
				program.setName(name + ".webpage");
				return Type.IE;
			} else if ("weather".equals(typeStr)) {// 天气
				// The rename happens only when the player class loads. If it does not, the name is
				// left unchanged and control falls through to UNKOWN.
				if (checkExits(PLAYERTYPE.get("weather"))) {
					program.setName(name + ".weather");
					return Type.WEATHER;
				}
			} else if ("DTMB".equals(typeStr)) {// 广播
				program.setName(name + ".dtmb");
				return Type.DTMB;
			} else if ("DTMB2".equals(typeStr)) {// 广播
				program.setName(name + ".dtmb2");
				return Type.DTMB2;
			} else if ("rtsp".equals(typeStr)) {// RTSP流媒体
				if (checkExits(PLAYERTYPE.get("rtsp"))) {
					program.setName(name + ".rtsp");
					return Type.RTSP;
				}
			} else if ("clock".equals(typeStr)) {
				if (checkExits(PLAYERTYPE.get("clock"))) {
					program.setName(name + ".clock");
					return Type.CLOCK;
				}
			} else if ("gallery".equals(typeStr)) {
				if (checkExits(PLAYERTYPE.get("gallery"))) {
					program.setName(name + ".gallery");
					return Type.GALLERY;
				}
			} else if ("ICS".equals(typeStr)) {
				if (checkExits(PLAYERTYPE.get("ics"))) {
					program.setName(name + ".ics");
					return Type.ICS;
				}
			} else if ("ics".equals(typeStr)) {
				if (checkExits(PLAYERTYPE.get("ics"))) {
					return Type.ICS;
				}
			} else if ("pdf".equals(typeStr) || "PDF".equals(typeStr)) {
				if (checkExits(PLAYERTYPE.get("pdf"))) {
					return Type.PDF;
				}
			} else if ("trs".equals(typeStr)) {
				if (checkExits(PLAYERTYPE.get("trs"))) {
					return Type.NEWSPAPER;
				}
			} else if ("audio".equals(typeStr)) {
				return Type.AUDIO;
			} else if ("ScreenPlayer".equals(typeStr)) { // 内部小屏
				if (checkExits(PLAYERTYPE.get("screenplayer"))) {
					program.setName(name + ".screenplayer");
					return Type.SCREENPLAYER;
				}
			} else if ("WebScreenshot".equals(typeStr)) { // 网页截图
				if (checkExits(PLAYERTYPE.get("screenshot"))) {
					program.setName(name + ".screenshot");
					return Type.SCREENSHOT;
				}
			} else if ("ExRate".equals(typeStr)) { // 汇率
				program.setName(name + ".exrate");
				return Type.CHANGERATE;
			} else if ("HLS".equals(typeStr) || "hls".equals(typeStr)) {
				program.setName(name + ".hls");
				return Type.HLS;
			} else if ("TDC".equals(typeStr) || "tdc".equals(typeStr)) {
				program.setName(name + ".tdc");
				return Type.TDC;
			} else if ("cost".equals(typeStr) || "COST".equals(typeStr)) {
				program.setName(name + ".cost");
				return Type.COST;
			}
		}
		// Reached on a failed extension test, a failed class check or an unmatched typeStr. A null
		// typeStr matches no branch and also ends here.
		return Type.UNKOWN;
	}

	/**
	 * Class.forName(String) also runs the class's static initializers on first load. Only
	 * ClassNotFoundException is caught, so any other error thrown while loading propagates to the
	 * caller.
	 */
	private static boolean checkExits(String className) {
		// A type with no table entry (gallery, trs) has no class name, so it has no player.
		if (className == null)
			return false;
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * For each <player> element in the core.xml asset, stores its ext attribute as the key and its
	 * class attribute as the value in PLAYERTYPE. This overrides base and board entries, so it
	 * must run before any parseType call that should see them.
	 */
	public static void parseRegistry(Context context) {
		try {
			// A missing asset raises IOException, which is printed and leaves PLAYERTYPE as it
			// was.
			InputStream is = context.getAssets().open("core.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("player")) {
						// A player element without ext is stored under the null key, which HashMap
						// accepts. One without class stores null, which checkExits reports as no
						// player.
						String ext = null, classname = null;
						for (int i = 0; i < parser.getAttributeCount(); i++) {

							if (parser.getAttributeName(i).equals("ext")) {
								ext = parser.getAttributeValue(i);
							}
							if (parser.getAttributeName(i).equals("class")) {
								classname = parser.getAttributeValue(i);
							}
						}

						PLAYERTYPE.remove(ext);
						PLAYERTYPE.put(ext, classname);
					}
					// Only START_TAG events are acted on. Text, end tags and other elements are
					// skipped.
					break;
				}
				eventType = parser.next();
			}
			// If parsing fails, this close is skipped, and entries read before the failure stay in
			// the map.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据硬件改变播放器类型
	 */
	private static Map<String, String> getPlayerType() {
		// The string switch matches the trimmed device name exactly, and an unlisted device keeps
		// the base table. putAll replaces keys that already exist and adds new ones: on
		// "sugar-ref001", flv moves from NewVideoPlayer to VideoPlayer and dtmb2 appears.
		String type = Build.DEVICE.trim();
		Log.i(TAG, "主板类型: " + type);
		switch (type) {
		case "56iqDS":
			TYPE_BASE.putAll(TYPE_SX20);
			break;
		case "sugar-ref001":
			TYPE_BASE.putAll(TYPE_GR20);
			break;
		case "LgHi3751V310_1024M":
			TYPE_BASE.putAll(TYPE_HS);
			break;
		case "rk3288":
		case "rk3399":
			// Both rk3288 and rk3399 share this branch, and Build.MODEL picks which of two
			// overlays applies.
			if (Build.MODEL.equals("nv60")) {
				Log.d(TAG, "getPlayerType: 该板子是SX3288-370-V2.0");
				TYPE_BASE.putAll(TYPE_SX20_SECOND);
			} else {
				TYPE_BASE.putAll(TYPE_ZY3288);
			}
			break;
		case "newway92_tb_kk":// 瑞安A89
			TYPE_BASE.putAll(TYPE_RUIAN_A89);
			break;
		case "btf8735_tb_l1":// 瑞安
			TYPE_BASE.putAll(TYPE_RUIAN);
			break;
		case "bennet":// MSTAR 主板
			TYPE_BASE.putAll(TYPE_MSTAR_358);
			break;
		case "magton-perf":// 全志A40主板
			TYPE_BASE.putAll(TYPE_QJ_A40);
			break;
		default:
			break;
		}
		return TYPE_BASE;
	}

	/**
	 * 点播播放器类型
	 */
	private static Map<String, String> getPlayerTypeDianbo() {
		// The device name is only logged here, and the returned map is TYPE_BASE_DIANBO itself,
		// not a copy.
		String type = Build.DEVICE.trim();
		Log.i(TAG, "主板类型: " + type);
		return TYPE_BASE_DIANBO;
	}
}
