/*
 * Backlight setter and getter, obtained through HitvManager.getPicture.
 */
package com.selnelor.android.tvapi;

public abstract class SourceControl {
	public abstract int setBacklight(int value);
	public abstract int getBacklight();
}
