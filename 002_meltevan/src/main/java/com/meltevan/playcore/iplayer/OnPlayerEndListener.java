/*
 * Callback that receives the IPlayer whose playback has ended.
 */
package com.meltevan.playcore.iplayer;

public interface OnPlayerEndListener {
	public void onPlayerEnd(IPlayer player);
}
