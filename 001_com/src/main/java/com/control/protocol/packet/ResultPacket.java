/*
 * Reads a result code from a reply: the first four bytes are skipped and bytes 4 to 7 are decoded
 * with ByteUtils.bytesToIntLe.
 */
package com.control.protocol.packet;

import com.common.util.ByteUtils;

import java.io.ByteArrayInputStream;

public class ResultPacket implements Packet {

	private int result;

	public int getResult() {
		return result;
	}

	public void parse(byte[] data) {
		ByteArrayInputStream inputSteam = new ByteArrayInputStream(data);
		byte[] temp = new byte[4];
		inputSteam.read(temp, 0, 4);
		inputSteam.read(temp, 0, 4);

		result = ByteUtils.bytesToIntLe(temp);
	}
}
