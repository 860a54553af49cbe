/*
 * Shows the current date and time as text in a ClockView held by a LinearLayout, refreshed on a
 * 500 ms timer. Each tick of the FlexibleTimer sends a message to cHandler, whose handleMessage
 * runs updateTime to format the time and pass it to the view. setArguments reads colour, size and
 * a date format code, and a custom format has its $..$ tokens turned into SimpleDateFormat letters
 * by getPattern. handleInit must run before setArguments, because setArguments adds the view to
 * linearLayout. handlePrepare then builds the timer, and handleStart and handlePause start it and
 * stop it.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.evnetix.utils.StringUtil;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.timer.FlexibleTimer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClockPlayer extends Player {

	static final String JYEAR_4DIGIC = "yyyy";// 年（四位）
	/**
	 * Each C constant is a regex for a token such as $YY$ in a custom format; the J constant just
	 * above it holds the SimpleDateFormat letters that replace it.
	 */
	static final String CYEAR_4DIGIC = "\\$YY\\$";
	
	static final String JYEAR_2DIGIC = "yy";// 年（两位）
	static final String CYEAR_2DIGIC = "\\$Y\\$";
	
	static final String JMONTH_2DIGIC = "MM";// 月（两位）
	static final String CMONTH_2DIGIC = "\\$MM\\$";
	
	static final String JMONTH_1DIGIC = "M";// 月（一位）
	static final String CMONTH_1DIGIC = "\\$M\\$";
	
	static final String JDAY_2DIGIC = "dd";// 日（两位）
	static final String CDAY_2DIGIC = "\\$DD\\$";
	
	static final String JDAY_1DIGIC = "d";// 日（一位）
	static final String CDAY_1DIGIC = "\\$D\\$";
	
	static final String JHOUR_2DIGIC = "HH";// 时（两位）
	static final String CHOUR_2DIGIC = "\\$hh\\$";
	
	static final String JHOUR_1DIGIC = "H";// 时（一位）
	static final String CHOUR_1DIGIC = "\\$h\\$";
	
	static final String JMIN_2DIGIC = "mm";// 分（两位）
	static final String CMIN_2DIGIC = "\\$mm\\$";
	
	static final String JMIN_1DIGIC = "m";// 分（一位）
	static final String CMIN_1DIGIC = "\\$m\\$";
	
	static final String JSEC_2DIGIC = "ss";// 秒（两位）
	static final String CSEC_2DIGIC = "\\$ss\\$";
	
	static final String JSEC_1DIGIC = "s";// 秒（一位）
	static final String CSEC_1DIGIC = "\\$s\\$";
	
	/**
	 * Both weekday tokens map to the same single E.
	 */
	static final String JWDAY_2DIGIC = "E";// 星期（两位）
	static final String CWDAY_2DIGIC = "\\$dd\\$";
	
	static final String JWDAY_1DIGIC = "E";// 星期（一位）
	static final String CWDAY_1DIGIC = "\\$d\\$";

	// 完整的日期格式yyyy-MM-dd E HH:mm
	static final String VALUE_DATE_FORMAT_0_YMD_E_HM = "0";
	/**
	 * Format codes "0", "1", "2" and "4" select fixed patterns and "3" selects a custom one; code
	 * "0" actually uses the default, which appends ":ss" to give "yyyy-MM-dd E HH:mm:ss".
	 */
	static final String DATE_FORMAT_PATTERN_0_YMD_E_HM = JYEAR_4DIGIC + "-"
			+ JMONTH_2DIGIC + "-" + JDAY_2DIGIC + " " + JWDAY_1DIGIC + " "+JHOUR_2DIGIC
			+ ":" + JMIN_2DIGIC;

	static final String VALUE_DATE_FORMAT_1_MD_E_HM = "1";
	static final String DATE_FORMAT_PATTERN_1_MD_E_HM = JMONTH_2DIGIC + "-"
			+ JDAY_2DIGIC + " " + JWDAY_1DIGIC + " "+JHOUR_2DIGIC
			+ ":" + JMIN_2DIGIC;

	static final String VALUE_DATE_FORMAT_2_MD_HM = "2";
	static final String DATE_FORMAT_PATTERN_2_MD_HM = JMONTH_2DIGIC
			+ "-" + JDAY_2DIGIC + " " + JHOUR_2DIGIC+ ":" + JMIN_2DIGIC;
	
	static final String VALUE_DATE_FORMAT_4_HM = "4";
	static final String DATE_FORMAT_PATTERN_4_HM = JHOUR_2DIGIC + ":" + JMIN_2DIGIC;
	
	// 自定义日期格式
	static final String VALUE_DATE_FORMAT_3_CUSTOM = "3";
	// 默认时间格式
	static final String DATE_FORMAT_PATTERN_DEFAULT = DATE_FORMAT_PATTERN_0_YMD_E_HM
			+ ":ss";

	// 日期格式样式
	private String pattern;
	/**
	 * 日期格式
	 */
	private String xmlDateFormat;

	/**
	 * Applied to the view by setStyle; replaced by setArguments when the attributes parse.
	 */
	private int textColor = Color.BLACK;
	private int textSize = TEXT_SIZE_DEFAULT;

	// 日期时间的默认颜色
	private static final int TEXT_COLOR_DEFAULT = Color.BLACK;
	// 日期时间的默认字体大小
	private static final int TEXT_SIZE_DEFAULT = 28;	
	private LinearLayout linearLayout;
	private ClockView view;	
		

	private FlexibleTimer cTimer;

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the ClockPlayer,
	 * which must have a Looper; updateTime runs there, not on the timer's thread.
	 */
	private Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateTime();
		}
	};
	

	


	private void updateTime() {
		Date date = new Date();		

		// The format from setArguments; the default one until arguments are given.
		if (pattern == null)
			pattern = DATE_FORMAT_PATTERN_DEFAULT;
		
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		String str = sdf.format(date);
		
		//将“周X”转换成“星期X”
		str = str.replaceAll("周", "星期");
		// The part after the last space (HH:mm:ss in the default format) goes to the time line;
		// the rest, including that space, goes to the date line.
		int cut = str.lastIndexOf(' ') + 1;
		// With format 4, "HH:mm" has no space, so cut is 0 and the whole text goes to the time
		// line while the date line is empty.
		if(view != null)
			view.setText(str.substring(0, cut), str.substring(cut), x, y, single);
	}
	
	/**
	 * True draws one line; set to false once the height exceeds two text lines, and never set back
	 * to true.
	 */
	private boolean single = true;
	private int width = 0;
	private int height = 0;
	private int x = 0;
	private int y = 0;

	@Override
	public void setFrame(int frame) {

	}

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public void setWH(int w, int h) {
		this.width = w;
		this.height = h;
		// x and y hold the box width and height, not a position; ClockView centres its text at
		// x/2, y/2.
		x = width;
		y = height;
	}
	@Override
	public void setVolume(int level){
		
	}
	
	@Override
	public void setLocation(String tplName,String key,int w,int h,int x,int y){
		super.setLocation(tplName,key,w,h,x,y);
	}
	
	@Override
	public int getVolume() {
		return 0;
	}
	
	@Override
	public void mute(boolean muted) {
	}

	@Override
	public void setLP(int priority) {
	}

	@Override
	public void setArguments(Arguments arg) {
		
		// Needs handleInit to have created linearLayout and view, otherwise this throws
		// NullPointerException.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		linearLayout.addView(view, linearParams);
		linearLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// 获取字体色
		try {
			textColor = Color.parseColor(arg.getAttribute().get(
					"color"));
			// 获取字体大小
			textSize = Integer.parseInt(arg.getAttribute().get(
					"fsize"));
		} catch (Exception e) {
		}	
		// height comes from setWH; with the default size of 28, any height over 56 switches to two
		// lines.
		if(height > textSize * 2){
			single = false;
		}
		
		// 获取解析的时间格式
		xmlDateFormat = arg.getAttribute().get("datefotmat");
		if (StringUtil.isNull(xmlDateFormat)) {
			pattern = DATE_FORMAT_PATTERN_DEFAULT;
		} else if(VALUE_DATE_FORMAT_0_YMD_E_HM.equals(xmlDateFormat)){
			pattern = DATE_FORMAT_PATTERN_DEFAULT;
		}else if (VALUE_DATE_FORMAT_1_MD_E_HM.equals(xmlDateFormat)) {
			pattern = DATE_FORMAT_PATTERN_1_MD_E_HM;
		} else if(VALUE_DATE_FORMAT_2_MD_HM.equals(xmlDateFormat)) {
			pattern = DATE_FORMAT_PATTERN_2_MD_HM;
		} else if(VALUE_DATE_FORMAT_4_HM.equals(xmlDateFormat)){			
			pattern = DATE_FORMAT_PATTERN_4_HM;			
		}else if(VALUE_DATE_FORMAT_3_CUSTOM.equals(xmlDateFormat)){
			//时间是自定义的
			String customFormat = arg.getAttribute().get("customerFormat");
			if(StringUtil.isNull(customFormat)){
				pattern = DATE_FORMAT_PATTERN_DEFAULT;
			}else{
				pattern=getPattern(customFormat);
			}
		}
		setStyle();
	}
	
	/**
	 * Replaces each $..$ token with its pattern letters, e.g. "$YY$-$MM$-$DD$ $hh$:$mm$" becomes
	 * "yyyy-MM-dd HH:mm". Text outside the tokens goes unchanged to SimpleDateFormat in
	 * updateTime.
	 */
	private String getPattern(String customFormat){
		String tmp = null;
		tmp = customFormat.replaceAll(CYEAR_4DIGIC, JYEAR_4DIGIC);
		tmp = tmp.replaceAll(CYEAR_2DIGIC, JYEAR_2DIGIC);
		tmp = tmp.replaceAll(CMONTH_2DIGIC,JMONTH_2DIGIC);
		tmp = tmp.replaceAll(CMONTH_1DIGIC, JMONTH_1DIGIC);
		tmp = tmp.replaceAll(CDAY_2DIGIC, JDAY_2DIGIC);
		tmp = tmp.replaceAll(CDAY_1DIGIC, JDAY_1DIGIC);
		tmp = tmp.replaceAll(CHOUR_2DIGIC, JHOUR_2DIGIC);
		tmp = tmp.replaceAll(CHOUR_1DIGIC, JHOUR_1DIGIC);	
		tmp = tmp.replaceAll(CMIN_2DIGIC, JMIN_2DIGIC);
		tmp = tmp.replaceAll(CMIN_1DIGIC,JMIN_1DIGIC );
		tmp = tmp.replaceAll(CSEC_2DIGIC,JSEC_2DIGIC );
		tmp = tmp.replaceAll(CSEC_1DIGIC, JSEC_1DIGIC );
		tmp = tmp.replaceAll(CWDAY_2DIGIC, JWDAY_2DIGIC );
		tmp = tmp.replaceAll(CWDAY_1DIGIC, JWDAY_1DIGIC);
		return tmp;
	}

	

	@Override
	public View getView() {		
		return linearLayout;
	}

	@Override
	protected void handleInit(Context context, final String path) {
		// path is not used; the clock needs only the context.
		linearLayout = new LinearLayout(context);
		view = new ClockView(context);
		view.setBackgroundColor(Color.TRANSPARENT);
		setStyle();
	}

	private void setStyle(){
		if(view == null)return;
		view.setTextColor(textColor);
		view.setTextSize(textSize);
	}
	@Override
	protected void handlePrepare() {
		// Copies the size from setWH into the box used for centring and rechecks the line mode,
		// the same check setArguments makes.
		x = width;
		y = height;
		if(height > textSize * 2){
			single = false;
		}
		setupTimer();
		ready();
	}

	

	private void setupTimer() {
		// Any earlier timer is cancelled so that repeated prepares do not leave two timers posting
		// updates.
		if (cTimer != null) {
			cTimer.cancel();
		}
		cTimer = new FlexibleTimer(0L,500L) {
			@Override
			public void run() {
				// Each tick only sends an empty message, so the view is updated on cHandler's
				// thread.
				Message m = cHandler.obtainMessage();
				m.sendToTarget();
			}
		};
	}

	@Override
	protected void handleStart() {	
		// Shows the view that handlePause hid and resumes the ticks; the view is null after
		// handleRelease.
		view.setVisibility(View.VISIBLE);
		if (cTimer != null) {
			cTimer.start();
		}
	}

	@Override
	protected void handleStop() {
		if (cTimer != null) {
			cTimer.stop();
		}
	}

	@Override
	protected long handlePause() {
		// Hides the clock while paused; the position returned is always 0.
		view.setVisibility(View.INVISIBLE);
		if (cTimer != null) {
			cTimer.stop();
		}
		return 0;
	}

	@Override
	protected void handleRelease() {
		if (cTimer != null) {
			cTimer.cancel();
		}
		// Only the ClockView is dropped; linearLayout keeps its reference to it.
		view=null;
	}

	@Override
	protected void handleOtherMsg(Message msg) {

	}
}
