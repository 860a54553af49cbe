/*
 * Schedules power on and off through the ShiXinOnOff helper rather than broadcasts. powerOff and
 * the screen, brightness and rotation setters do nothing, and getBrightness and getRotate return
 * 0.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import com.evvato.winallplayer.multitime.ShiXinOnOff;

import java.util.Calendar;
import java.util.Date;

public class BoardShiXin extends Board {

	/**
	 * offDate is only stored by setPowerOff, and setPowerOn sends both dates, so setPowerOff comes
	 * first, as on the other boards.
	 */
	private Date onDate, offDate;

	@Override
	public void cancelPowerOff() {
		// Both cancel methods make this same call.
		ShiXinOnOff.cancel(mContext);
	}

	@Override
	public void cancelPowerOn() {
		ShiXinOnOff.cancel(mContext);
	}

	@Override
	public int getBrightness() {
		return 0;
	}

	@Override
	public int getRotate() {
		return 0;
	}

	@Override
	public void powerOff() {
	}

	@Override
	public void screenOff() {
	}

	@Override
	public void screenOn() {
	}

	@Override
	public void setBrightness(int value) {
	}

	@Override
	public void setPowerOff(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Calendar takes a zero-based month, so the value is passed through unchanged. Seconds and
		// milliseconds keep the current time's values, because set does not clear them.
		c.set(year, month, day, hour, minute);
		offDate = c.getTime();
	}

	@Override
	public void setPowerOn(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, hour, minute);
		onDate = c.getTime();
		ShiXinOnOff.set(onDate, offDate);
	}

	@Override
	public void setRotate(int value) {
	}

}
