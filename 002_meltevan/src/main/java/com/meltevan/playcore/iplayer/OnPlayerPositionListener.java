/*
 * Callback that receives a player with its current position and its total duration.
 */
package com.meltevan.playcore.iplayer;

public interface OnPlayerPositionListener {
	public void onPlayerPosition(IPlayer player,long currentPosition,long duration);
}
