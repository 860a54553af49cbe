/*
 * Returns negative ints counting up from Integer.MIN_VALUE, restarting there after -1.
 */
package com.control.protocol.packet;

public class SequenceCounter {
	private static int counter = Integer.MIN_VALUE;

	public static int next() {
		if (counter >= 0) {
			counter = Integer.MIN_VALUE;
		}
		return counter++;
	}
}
