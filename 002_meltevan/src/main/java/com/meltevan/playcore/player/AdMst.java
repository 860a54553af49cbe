/*
 * Reports the overlay mode; ads() always returns false.
 */
package com.meltevan.playcore.player;

/**
 * Whether a web page is shown as an overlay (transparent, fit to the view's width). No setting of
 * this project turns that mode on, so it is off.
 */
public class AdMst {

	public boolean ads() {
		return false;
	}
}
