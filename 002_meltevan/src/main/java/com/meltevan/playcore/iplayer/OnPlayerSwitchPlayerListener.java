/*
 * Callback that is told, as one int, which source will play next when players switch.
 */
package com.meltevan.playcore.iplayer;

public interface OnPlayerSwitchPlayerListener {
	/**
	 * 参数为下一个准备播放的播放源的优先级
	 * 
	 * @param orderpriority
	 */
	public void onSwitchPlayer(int orderpriority);
}
