/*
 * Callback that receives the player whose playback source has finished preparing.
 */
package com.meltevan.playcore.iplayer;

public interface OnPlayerPrepareListener {
	
	public void onPlayerPrepared(IPlayer player);
}
