/*
 * Holds the settings of one playback item: name, path, volume, repeat counts, display mode,
 * download state, start time and a list of HLS segments. setType hands the type string to
 * PlayerTypeSupporter.parseType, which can append a suffix to the name, so getName may return a
 * different value after setType. hashCode depends only on path.
 */
package com.meltevan.playcore;

import com.meltevan.playcore.iplayer.Arguments;

import java.util.ArrayList;
import java.util.List;

public class Program {

	private String name;
	private String path;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * Returns null until setType has run.
	 */
	public PlayerTypeSupporter.Type getType() {
		return type;
	}
	/**
	 * typeStr must not be null. Only exactly "hls" creates the segment list, and it is created before
	 * parseType runs. "HLS" gives Type.HLS but no list.
	 */
	public void setType(String typeStr) {
		// Calling setType("hls") again replaces the list and drops every segment added so far.
		if (typeStr.equals("hls"))
			list = new ArrayList<String>();
		this.type = PlayerTypeSupporter.parseType(this, typeStr);
	}
	private PlayerTypeSupporter.Type type;
	private int op;
	private String ed;
	private String et;
	private String re;
	private long len;
	// 循环播放多少遍
	private int totalTimes;
	// 每遍播放几次
	private int everyTimes;
	// 显示格式
	private int displayMode;
	// 片源是否下载
	private boolean needDownload;
	// 开始播放时间
	private long beginTime = -1;
	private Arguments appendedArguments;
	private int ex;
	// 声音大小
	private int volume;

	private int lp;
	private boolean isDownloadComplete;
	private int frame;

	public int getFrame() {
		return frame;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes show up in this program.
	 */
	public List<String> getList() {
		return list;
	}

	/**
	 * Call only after setType("hls"). Before that the list is null and this throws
	 * NullPointerException. Duplicates are kept, in the order they are added.
	 */
	public void addHlsVideo(String video) {
		this.list.add(video);
	}

	private List<String> list;
	private int MateNo;

	public boolean isDownloadComplete() {
		return isDownloadComplete;
	}

	public void setDownloadComplete(boolean downloadComplete) {
		isDownloadComplete = downloadComplete;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getMateNo() {
		return MateNo;
	}

	public void setMateNo(int mateNo) {
		MateNo = mateNo;
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public String getEd() {
		return ed;
	}

	public void setEd(String ed) {
		this.ed = ed;
	}

	public String getEt() {
		return et;
	}

	public void setEt(String et) {
		this.et = et;
	}

	public String getRe() {
		return re;
	}

	public void setRe(String re) {
		this.re = re;
	}

	public long getLen() {
		return len;
	}

	public void setLen(long len) {
		this.len = len;
	}

	public int getTotalTimes() {
		return totalTimes;
	}

	public void setTotalTimes(int totalTimes) {
		this.totalTimes = totalTimes;
	}

	public int getEveryTimes() {
		return everyTimes;
	}

	public void setEveryTimes(int everyTimes) {
		this.everyTimes = everyTimes;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public boolean isNeedDownload() {
		return needDownload;
	}

	public void setNeedDownload(boolean needDownload) {
		this.needDownload = needDownload;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public Arguments getAppendedArguments() {
		return appendedArguments;
	}

	public void setAppendedArguments(Arguments appendedArguments) {
		this.appendedArguments = appendedArguments;
	}

	public int getEx() {
		return ex;
	}

	public void setEx(int ex) {
		this.ex = ex;
	}

	public int getLp() {
		return lp;
	}

	public void setLp(int lp) {
		this.lp = lp;
	}

	/**
	 * path must be set before hashing, because a null path throws here. equals is inherited from
	 * Object, so two programs with the same path hash alike but are still not equal in hash-based
	 * collections.
	 */
	@Override
	public int hashCode() {
		return this.path.hashCode();
	}
}
