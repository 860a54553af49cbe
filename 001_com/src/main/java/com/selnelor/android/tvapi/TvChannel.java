package com.selnelor.android.tvapi;

/**
 * HitvManager.getInstance returns this type, taken from SystemSettingImpl.getInstance.
 */
public abstract class TvChannel {
	public abstract int getChannelValue(int value);
}
