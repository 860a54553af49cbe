/*
 * Shows a text caption inside a layout that holds a vertical and a horizontal scroll view, and
 * moves it with an endlessly repeating linear translate animation. setArguments reads colours,
 * font size, speed and move mode from the attribute map. handleInit builds the views.
 * handlePrepare loads the text and posts a message whose handler calls ready(). handleStart fills
 * the text view for the current mode, and the layout listeners start the animation once a text
 * view has a non-zero size; stop, pause and release cancel it and clear the guard so it can start
 * again.
 */
package com.meltevan.playcore.player;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnetix.utils.StringUtil;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 文本播放
 */
@Deprecated
public class TextPlayer extends Player {
	/**
	 * Root layout returned by getView and built in setupView; both scroll views live inside it.
	 */
	private RelativeLayout view;

	/**
	 * NO_MOVE puts its text and style into the vertical views, the same as VERTICAL.
	 */
	public static final int DISPLAY_MODE_NO_MOVE = 0;
	public static final int DISPLAY_MODE_HORIZONTAL = 1;// horizontal movement.
	public static final int DISPLAY_MODE_VERTICAL = 2;	// vertical movement.

	private int displayMode = DISPLAY_MODE_HORIZONTAL;

	/**
	 * The last animation built by startAutoScroll, kept so that stop, pause and release can cancel
	 * it.
	 */
	private Animation animation;
	private ScrollView svVertical;
	private TextView tvVertical;
	private HorizontalScrollView svHorizontal;
	private TextView tvHorizontal;

	// Raw speed 1, 11 and 21 are mapped to 3, 2 and 1; a higher value scrolls faster.
	private int scrollSpeed = 1;
	private int scrollPeriod = 30;
	private static final int MSG_WHAT_ONPREPARE = 0;
	private String text;

	private int textColor = Color.BLACK;
	private int backgroundColor = Color.WHITE;
	private int textSize = 16;

	private final int SCROLL_TOLERANT = 3;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the player, so the
	 * prepare message runs ready() on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_ONPREPARE:
				ready();
				break;
			default:
				break;
			}
		}
	};

	ViewTreeObserver horizontalObserver;
	ViewTreeObserver vtoVertical;

	/**
	 * Sizes recorded by the layout listeners, used as travel distances in startAutoScroll.
	 */
	int tvHorizonW;
	int tvHorizonH;

	int tvVerticalW;
	int tvVerticalH;

	@Override
	public void setVolume(int volume) {
	}

	@Override
	public void setWH(int w, int h) {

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
	public void setArguments(Arguments arg) {
		// A missing or empty bgcolor gives a transparent background.
		String strBgColor = arg.getAttribute().get("bgcolor");
		if (strBgColor != null && !strBgColor.equals("")) {
			backgroundColor = Color.parseColor(arg.getAttribute().get("bgcolor"));
		} else
			backgroundColor = Color.TRANSPARENT;
		// color, fsize and speed are parsed without checks, so a missing or malformed value throws
		// out of setArguments before any later field is set.
		textColor = Color.parseColor(arg.getAttribute().get("color"));
		textSize = Integer.parseInt(arg.getAttribute().get("fsize"));
		// speed of movement
		scrollSpeed = Integer.parseInt(arg.getAttribute().get("speed"));
		// Values other than 1, 11 and 21 are kept as given and used directly as the divisor in
		// calAnimationDuration.
		switch (scrollSpeed) {
		case 1:
			scrollSpeed = 3;
			break;
		case 11:
			scrollSpeed = 2;
			break;
		case 21:
			scrollSpeed = 1;
			break;
		}
		// text of subtitle
		if (isTypeFont()) { // 本地播放时，标题文字在caption属性里
			// The caption is only used for a path with the "font" extension; if it is missing, a
			// fixed placeholder message is shown instead.
			text = arg.getAttribute().get("caption");
			if (text == null)
				text = "获得临时字幕为空";
		}
		int movemode = Integer.parseInt(arg.getAttribute().get(
				"movemode"));
		if (movemode == 1) {
			displayMode = TextPlayer.DISPLAY_MODE_HORIZONTAL;
		} else if (movemode == 2) {
			displayMode = TextPlayer.DISPLAY_MODE_VERTICAL;
		}
		// The raw movemode number is what reaches setDisplayMode: 1 is horizontal, 2 is vertical,
		// 0 is no move, and any other value takes the horizontal branches.
		displayMode = Integer.parseInt(arg.getAttribute()
				.get("movemode"));
		setDisplayMode(displayMode);
		applyStyle();
	}

	@Override
	public void setFrame(int frame) 
	{

	}

	@Override
	public int getFrame() 
	{
		return 0;
	}
	
	@Override
	public void setDisplayMode(int mode) {
		// Any exception is swallowed, so a call made before handleInit, while the scroll views are
		// null, only stores displayMode.
		displayMode = mode;
		try {
			updateDisplayMode(mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View getView2() {
		return null;
	}
	
	/**
	 * Puts the text into the active pair of views, blanks the other text view, and shows only the
	 * active scroll view.
	 */
	protected void updateDisplayMode(int mode) {
		displayMode = mode;
		if (mode == DISPLAY_MODE_VERTICAL || mode == DISPLAY_MODE_NO_MOVE) {
			if (tvHorizontal != null)
				tvHorizontal.setText("");
			svHorizontal.setVisibility(View.INVISIBLE);
			svVertical.setVisibility(View.VISIBLE);
			tvVertical.setText(text);
		} else {
			if (tvVertical != null)
				tvVertical.setText("");
			svVertical.setVisibility(View.INVISIBLE);
			svHorizontal.setVisibility(View.VISIBLE);
			tvHorizontal.setText(text);
		}
		applyStyle();
	}

	/**
	 * Styles only the active pair, and does nothing while its text view is still null, that is,
	 * before setupView has run.
	 */
	private void applyStyle() {
		if (displayMode == DISPLAY_MODE_VERTICAL || displayMode == DISPLAY_MODE_NO_MOVE) {
			if (tvVertical != null) {
				tvVertical.setTextColor(textColor);
				svVertical.setBackgroundColor(backgroundColor);
				tvVertical.setTextSize(textSize);
				debug("tvVertical set:\ntextColor: " + textColor + "\nbackgroundColor: " + backgroundColor + "\ntextSize: " + textSize + "\n");
			}
		} else {
			if (tvHorizontal != null) {
				tvHorizontal.setTextColor(textColor);
				svHorizontal.setBackgroundColor(backgroundColor);
				tvHorizontal.setTextSize(textSize);
				debug("tvHorizontal set:\ntextColor: " + textColor + "\nbackgroundColor: " + backgroundColor + "\ntextSize: " + textSize + "\n");
			}
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void setLocation(String tplName, String key, int width, int height, int x, int y) 
	{
		super.setLocation(tplName, key, width, height, x, y);
	}
	
	@Override
	protected void handleInit(Context context, String url) {
		this.context = context;
		this.path = url;
		setupView();
	}
	
	/**
	 * Both text views wrap their content, so their measured size is the extent of the text, which
	 * becomes the scroll distance. The horizontal view is single-line and vertically centred, so
	 * long text grows wider rather than wrapping.
	 */
	private void setupView() {
		view = new RelativeLayout(context);

		svVertical = new ScrollView(context);
		RelativeLayout.LayoutParams lpSvV = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		svVertical.setLayoutParams(lpSvV);

		tvVertical = new TextView(context);
		ActionBar.LayoutParams lpTvV = new ActionBar.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvVertical.setLayoutParams(lpTvV);

		svVertical.addView(tvVertical);
		view.addView(svVertical);

		svHorizontal = new HorizontalScrollView(context);
		RelativeLayout.LayoutParams lpSvH = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSvH.addRule(RelativeLayout.CENTER_VERTICAL);
		svHorizontal.setLayoutParams(lpSvH);

		tvHorizontal = new TextView(context);
		ActionBar.LayoutParams lpTvH = new ActionBar.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvHorizontal.setSingleLine();
		tvHorizontal.setLayoutParams(lpTvH);

		svHorizontal.addView(tvHorizontal);
		view.addView(svHorizontal);

		// hide scroll bar
		svHorizontal.setHorizontalScrollBarEnabled(false);
		svVertical.setVerticalScrollBarEnabled(false);
		// hide focus
		view.setFocusableInTouchMode(false);
		view.setFocusable(false);
		svHorizontal.setFocusableInTouchMode(false);
		svHorizontal.setFocusable(false);
		svVertical.setFocusableInTouchMode(false);
		svVertical.setFocusable(false);

		// The listeners are attached only after the text views exist, because they read those
		// views.
		setOnLayoutListener();
	}

	private void setOnLayoutListener() {
		// onGlobalLayout runs on every layout pass; the flag in startAutoScroll lets only the
		// first pass with a non-zero size start the animation. Either listener can trigger it, and
		// the branch is chosen by displayMode, not by which view laid out.
		horizontalObserver = tvHorizontal.getViewTreeObserver();
		horizontalObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				tvHorizonW = tvHorizontal.getWidth();
				tvHorizonH = tvHorizontal.getHeight();
				debug(">>>");
				debug("tvHorizontal onGlobalLayout: " + tvHorizonW + "/" + tvHorizonH);
				if (tvHorizonW > 0 && tvHorizonH > 0) {
					startAutoScroll();
				}
			}
		});

		vtoVertical = tvVertical.getViewTreeObserver();
		vtoVertical.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				tvVerticalW = tvVertical.getWidth();
				tvVerticalH = tvVertical.getHeight();
				debug(">>>");
				debug("tvVertical onGlobalLayout: " + tvVerticalW + "/" + tvVerticalH);
				if (tvVerticalW > 0 && tvVerticalH > 0) {
					startAutoScroll();
				}
			}
		});
	}

	@Override
	protected void handlePrepare() {
		// For font captions the text was already set in setArguments, so setArguments has to run
		// before prepare.
		if (!isTypeFont()) {
			text = getText(path);
		} else {
			debug("临时字幕: " + text);
		}
		// Sending the message delays ready() until the handler's thread processes it.
		Message m = handler.obtainMessage();
		m.what = MSG_WHAT_ONPREPARE;
		m.sendToTarget();
	}

	@Override
	protected void handleStart() {
		// The animation is not started here; it starts from the layout listeners once the sizes
		// are known.
		if (displayMode == DISPLAY_MODE_VERTICAL || displayMode == DISPLAY_MODE_NO_MOVE) {
			tvVertical.setText(text);
			tvHorizontal.setText(null);
		} else {
			tvHorizontal.setText(text);
			tvVertical.setText(null);
		}
		applyStyle();
		if (displayMode != DISPLAY_MODE_NO_MOVE);
	}

	/**
	 * Reads the whole file into one buffer sized by available() and decodes it as GBK. A missing
	 * file or an I/O error returns a fixed error message, which then becomes the displayed text.
	 */
	private String getText(String url) {
		String content = null;
		File file = new File(url);
		FileInputStream instream = null;
		try {
			instream = new FileInputStream(file);
			int length = instream.available();
			byte[] buffer = new byte[length];
			instream.read(buffer);
			content = new String(buffer, "GBK");
		} catch (FileNotFoundException e) {
			content = "文件不存在..";
			e.printStackTrace();
		} catch (IOException e) {
			content = "I/O异常";
			e.printStackTrace();
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (Exception e) {
				}
			}
		}
		return content;
	}

	/**
	 * Set by the first startAutoScroll call and cleared by stop, pause and release.
	 */
	private boolean hasCallStartAutoScroll = false;

	private void startAutoScroll() {
		if (hasCallStartAutoScroll)
			return;

		hasCallStartAutoScroll = true;

		debug(">>>startAutoScroll");
		long time = 10000;
		if (displayMode == DISPLAY_MODE_VERTICAL) {
			// The text starts just below the viewport (y = svVerticalH) and ends fully above it (y
			// = -tvVerticalH), covering tvVerticalH + svVerticalH. With a 300 px viewport, 360 px
			// of text and speed 2, that is 660 px and 660000/66 = 10000 ms.
			int svVerticalH = svVertical.getHeight();
			time = calAnimationDuration(DISPLAY_MODE_VERTICAL, tvVerticalH + svVerticalH);

			animation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, svVerticalH, Animation.ABSOLUTE,
					-tvVerticalH);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(time);
			animation.setRepeatCount(Animation.INFINITE);
			tvVertical.startAnimation(animation);
		} else {
			// The text enters at the right edge (x = svHorizonW) and leaves once it is fully past
			// the left edge (x = -tvHorizonW); each repeat starts again from the right.
			int svHorizonW = svHorizontal.getWidth();
			time = calAnimationDuration(DISPLAY_MODE_HORIZONTAL, svHorizonW + tvHorizonW);

			animation = new TranslateAnimation(
					Animation.ABSOLUTE, svHorizonW,
					Animation.ABSOLUTE, -tvHorizonW, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(time);
			animation.setRepeatCount(Animation.INFINITE);
			tvHorizontal.startAnimation(animation);
		}
	}

	/**
	 * The result is in milliseconds at 33 × scrollSpeed pixels per second, using integer division.
	 * For example, 500 px at speed 3 gives 500000/99 = 5050 ms.
	 */
	private long calAnimationDuration(int displayMode, int length) {
		return (length * 1000) / (scrollSpeed * 33);
	}

	@Override
	protected void handleStop() {
		// Stop, pause and release all do the same thing: cancel the animation and clear the guard,
		// so the next qualifying layout pass starts from the beginning.
		if (animation != null)
			animation.cancel();
		hasCallStartAutoScroll = false;
	}

	@Override
	protected long handlePause() {
		if (animation != null)
			animation.cancel();
		hasCallStartAutoScroll = false;
		return 0;
	}

	@Override
	protected void handleRelease() {
		if (animation != null)
			animation.cancel();
		hasCallStartAutoScroll = false;
	}

	String ext;

	/**
	 * Also stores the path's extension in ext as a side effect.
	 */
	private boolean isTypeFont() {
		ext = StringUtil.getExt(path);
		if ("font".equals(ext)) {
			return true;
		}
		return false;
	}

	private void debug(String msg) {
	}

	@Override
	protected void handleOtherMsg(Message msg) {

	}
}
