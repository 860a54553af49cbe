package com.selnelor.android.tvapi;

/**
 * HitvManager.getSystemSetting returns this type, taken from SystemSettingImpl.getInstance.
 */
public abstract class TvChannel {
	public abstract int setResumeTimer(int value);
}
