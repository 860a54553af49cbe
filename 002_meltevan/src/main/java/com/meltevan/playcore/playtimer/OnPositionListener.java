/*
 * Receives PlayerTimer's position and length in milliseconds on each tick.
 */
package com.meltevan.playcore.playtimer;

/**
 * 正在定时
 *
 */
public interface OnPositionListener {
	void onPosition(long position, long length);
}
