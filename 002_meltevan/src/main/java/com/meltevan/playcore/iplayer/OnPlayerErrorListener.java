/*
 * Callback that receives the failing IPlayer, an error code and a description.
 */
package com.meltevan.playcore.iplayer;

public interface OnPlayerErrorListener {
	public void onError(IPlayer player, int errorCode,String desc);
}
