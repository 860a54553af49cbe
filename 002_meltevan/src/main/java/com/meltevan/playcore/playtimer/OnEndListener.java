/*
 * Callback a PlayerTimer invokes once its position passes the length.
 */
package com.meltevan.playcore.playtimer;

/**
 * 定时结束</br>
 */
public interface OnEndListener {
	void onEnd();
}
