/*
 * Callback that passes a player, a request code and a state string upward.
 */
package com.meltevan.playcore.iplayer;

/**
 * 当下一层播放器有新信息通知上层播放器时调用
 */
public interface OnPlayerMessageListener {
	public void onMessage(IPlayer player,int request,String state);
}
