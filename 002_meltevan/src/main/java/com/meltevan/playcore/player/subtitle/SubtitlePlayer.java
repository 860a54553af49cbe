/*
 * Plays a subtitle as a Player. handleInit keeps the context and an optional text file path.
 * setArguments then turns the attribute map into a Subtitle and builds the SubtitleView from it.
 * Start, stop, pause and release are forwarded to that view, while setFrame, setVolume, mute and
 * setLP do nothing. setArguments must run after handleInit, because parsing reads the stored path
 * and the view needs the context. It must also run before start, stop or pause, which call the
 * view without a null check.
 */
package com.meltevan.playcore.player.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class SubtitlePlayer extends Player {

	private SubtitleView mSubtitleView;
	private Subtitle mSubtitle;
	private Context mContext;

	@Override
	protected void handleInit(Context context, String fileName) {
		mContext = context;
		mFileName = fileName;
	}

	private String mFileName;

	@Override
	protected void handlePrepare() {
		// Nothing is loaded here, because the text is read during setArguments, so the player
		// reports ready at once.
		ready();
	}

	@Override
	protected void handleStart() {
		// This only posts the drawing loop once the view's surface exists. Before that startDraw
		// does nothing, and drawing begins from surfaceCreated anyway.
		mSubtitleView.startDraw();
	}

	@Override
	protected void handleStop() {
		mSubtitleView.stopDraw();
	}

	@Override
	protected long handlePause() {
		mSubtitleView.pauseDraw();
		return 0;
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
		if (null != mSubtitleView) {
			// Applies only once setArguments has created the view. An earlier call is dropped, not
			// stored.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
			mSubtitleView.setLayoutParams(params);
		}
	}

	@Override
	public void setVolume(int level) {
	
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void mute(boolean muted) {
	}

	@Override
	protected void handleRelease() {
		if (null != mSubtitleView) {
			mSubtitleView.interrupteDraw();
		}
	}

	@Override
	public View getView() {
		return mSubtitleView;
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	@Override
	public void setLocation(String template, String channel, int width, int height, int x, int y) {
		super.setLocation(template, channel, width, height, x, y);
	}

	@Override
	public void setLP(int lp) {

	}

	@Override
	public void setArguments(Arguments arg) {
		mSubtitle = parseArgs(arg);
		mSubtitleView = new SubtitleView(mContext, mSubtitle);
	}

	private Subtitle parseArgs(Arguments arg) {
		Subtitle subtitle = new Subtitle();
		Map<String, String> attribute = arg.getAttribute();
		String value;
		// Only a missing caption falls back to the file; an empty caption string is kept as it is.
		value = arg.getAttribute().get("caption");
		if (value == null) {
			if (!TextUtils.isEmpty(mFileName)) {
				value = readText(mFileName);
			} else {
				value = "获得临时字幕为空";
			}
		}
		subtitle.setSubtitles(value);
		value = attribute.get("font");
		if (TextUtils.isEmpty(value)) {
			value = "微软雅黑";
		}
		subtitle.setFontFamily(value);

		value = attribute.get("fsize");
		if (TextUtils.isEmpty(value)) {
			value = "50";
		}
		// Integer.parseInt throws NumberFormatException on a non-numeric value, and nothing here
		// catches it. The same holds for the other numeric attributes and for Color.parseColor on
		// an unknown color string.
		subtitle.setFontSize(Integer.parseInt(value));

		value = attribute.get("color");
		if (TextUtils.isEmpty(value)) {
			value = "#FFFFFF";
		}
		int fontColor = Color.parseColor(value);
		subtitle.setFontColor(fontColor);

		value = attribute.get("bgcolor");
		if (TextUtils.isEmpty(value)) {
			subtitle.setBgColor(Color.TRANSPARENT);
		} else {
			subtitle.setBgColor(Color.parseColor(value));
		}

		String bold = attribute.get("bold");
		String italic = attribute.get("italic");

		bold = TextUtils.isEmpty(bold) ? "0" : bold;
		italic = TextUtils.isEmpty(italic) ? "0" : italic;
		// Bold counts 1 and italic counts 2. For example, bold=1 and italic=1 give 3 and
		// BOLD_ITALIC, while bold=1 and italic=2 give 5 and fall to NORMAL.
		int styleCode = Integer.parseInt(bold) + Integer.parseInt(italic) * 2;
		switch (styleCode) {
		case 0:
			subtitle.setStyle(Subtitle.Style.NORMAL);
			break;
		case 1:
			subtitle.setStyle(Subtitle.Style.BOLD);
			break;
		case 2:
			subtitle.setStyle(Subtitle.Style.ITALIC);
			break;
		case 3:
			subtitle.setStyle(Subtitle.Style.BOLD_ITALIC);
			break;
		default:
			subtitle.setStyle(Subtitle.Style.NORMAL);
			break;
		}

		value = attribute.get("udl");
		value = TextUtils.isEmpty(value) ? "0" : value;
		boolean isUnderline = Integer.parseInt(value) == 1 ? true : false;
		subtitle.setUnderline(isUnderline);

		value = attribute.get("speed");
		value = TextUtils.isEmpty(value) ? "21" : value;
		int speed = Integer.parseInt(value);
		// The codes 21, 11 and 1 map to steps of 1, 2 and 3 pixels per SubtitleView frame. Any
		// other number passes through unchanged, so speed=5 moves 5 pixels.
		if (speed == 21) {
			speed = 1;
		} else if (speed == 11) {
			speed = 2;
		} else if (speed == 1) {
			speed = 3;
		}
		subtitle.setScrollSpeed(speed);

		value = attribute.get("movemode");
		value = TextUtils.isEmpty(value) ? "0" : value;
		int mode = Integer.parseInt(value);
		// Only movemode 1 scrolls, right to left. Any other value, including the default 0, keeps
		// the text static.
		if (mode == 1) {
			subtitle.setOriection(Subtitle.Direction.DIRECTION_RTL);
		} else {
			subtitle.setOriection(Subtitle.Direction.DIRECTION_STATIC);
		}
		return subtitle;
	}

	
	/**
	 * Reads the whole file in the charset chosen by resolveCode, trimming each line and ending
	 * every line, the last included, with \r\n. If opening or reading fails, it prints the stack
	 * trace and returns whatever was read so far, which is empty when the file cannot be opened.
	 */
	public static String readText(String path) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(path), resolveCode(path));
			BufferedReader br = new BufferedReader(inputStreamReader);
			String str = null;
			while ((str = br.readLine()) != null) {
				sb.append(str.trim() + "\r\n");
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 判断文件的编码格式
	 * 
	 * @param path
	 *            文件路径
	 * @return 文件编码格式
	 */
	public static String resolveCode(String path) {
		// GBK is kept when the leading bytes match none of the checked patterns, and also when the
		// file cannot be read.
		String charset = "GBK";
		byte[] first3Bytes = new byte[3];
		try {
			InputStream inputStream = new FileInputStream(path);
			// In a file shorter than three bytes the unread slots stay 0, so only its first two
			// bytes can still select a charset.
			inputStream.read(first3Bytes);
			if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
				charset = "UTF-16";
			} else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
				charset = "Unicode";
			} else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB && first3Bytes[2] == (byte) 0xBF) {
				charset = "UTF-8";
			}
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return charset;
	}

}
