/*
 * Carries the settings for one subtitle as a mutable bean: the text, font family, size, color
 * ints, a style and a direction enum, an underline flag and a scroll speed. SubtitlePlayer fills
 * it from attributes. SubtitleView copies its fields each time its surface is created, so a setter
 * call shows only after the surface is recreated.
 */
package com.meltevan.playcore.player.subtitle;

public class Subtitle {
	
	/**
	 * SubtitlePlayer picks the style as bold plus twice italic, so BOLD_ITALIC is code 3.
	 * SubtitleView skews the text for both italic values.
	 */
	public enum Style {
		NORMAL, BOLD, ITALIC, BOLD_ITALIC
	}

	public enum Direction {
		/**
		 * SubtitleView handles DIRECTION_LTR, but the attribute parser in SubtitlePlayer only
		 * produces RTL or STATIC.
		 */
		DIRECTION_LTR, DIRECTION_RTL, DIRECTION_STATIC
	}

	// 字幕内容
	private String subtitles;
	// 字体名
	private String fontFamily;
	// 字体大小
	private int fontSize;
	// 字体颜色
	private int fontColor;
	// 填充色
	private int bgColor;
	// 字体样式
	private Style style;
	// 是否下划线
	private boolean isUnderline;
	// 滚动速度
	private int scrollSpeed;
	// 方向
	private Direction oriection;

	/**
	 * Leaves style and direction null. SubtitleView switches on both, so both must be set before
	 * it is shown.
	 */
	public Subtitle() {
	}

	public Subtitle(String subtitles, String fontFamily, int fontSize, int fontColor, int bgColor, Style style,
			boolean isUnderline, int scrollSpeed, Direction oriection) {
		super();
		this.subtitles = subtitles;
		this.fontFamily = fontFamily;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
		this.bgColor = bgColor;
		this.style = style;
		this.isUnderline = isUnderline;
		this.scrollSpeed = scrollSpeed;
		this.oriection = oriection;
	}

	public String getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(String subtitles) {
		this.subtitles = subtitles;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getScrollSpeed() {
		return scrollSpeed;
	}

	public void setScrollSpeed(int scrollSpeed) {
		this.scrollSpeed = scrollSpeed;
	}

	public Direction getOriection() {
		return oriection;
	}

	public void setOriection(Direction oriection) {
		this.oriection = oriection;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public boolean isUnderline() {
		return isUnderline;
	}

	public void setUnderline(boolean isUnderline) {
		this.isUnderline = isUnderline;
	}

}
