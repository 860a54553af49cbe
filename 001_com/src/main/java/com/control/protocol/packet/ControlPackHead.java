/*
 * Holds the header fields of a control-protocol packet and writes six of them into an 18-byte
 * array through ByteUtils. The time field doubles as the packet's identifier: the constructor
 * seeds it from the clock, and setContextId replaces it with the id of the command being answered.
 * protocol, command, paramCount and dataSize start at 0 until their setters run.
 */
package com.control.protocol.packet;

import com.common.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ControlPackHead implements Packet {
	private int time;
	private short protocol;
	private short command;
	private short paramCount;
	private int dataSize;
	private int returnValue;
	/**
	 * Boxed so that null means no context has been set; only setContextId fills it.
	 */
	private Integer contextId;
	private int childCode;

	public ControlPackHead() {
		// The (int) cast keeps only the low 32 bits of the millisecond clock. ControlPack.toBytes
		// overwrites it with a sequence value.
		setTime((int) System.currentTimeMillis());
		// Every head starts with return value 1 unless setReturnValue changes it.
		setReturnValue(1);
	}

	public short getCommand() {
		return command;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public void setCommand(short command) {
		this.command = command;
	}

	public short getParamCount() {
		return paramCount;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setParamCount(short paramCount) {
		this.paramCount = paramCount;
	}

	public short getProtocol() {
		return protocol;
	}

	public void setReturnValue(int returnValue) {
		this.returnValue = returnValue;
	}

	public void setProtocol(short protocol) {
		this.protocol = protocol;
	}

	public int getTime() {
		return time;
	}

	/**
	 * The Context of the server's command that this packet answers. It is sent in place of the
	 * sequence number, so the reply reaches the one who asked.
	 */
	public void setContextId(int contextId) {
		this.contextId = contextId;
		// Order matters: a later setTime call would replace the context id in the sent bytes,
		// while getContextId would still return it.
		setTime(contextId);
	}

	public Integer getContextId() {
		return contextId;
	}

	/** Kept with the head; the 18 bytes sent have no place for it. */
	public void setChildCode(int childCode) {
		this.childCode = childCode;
	}

	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * Field order and widths form the layout: time 4, protocol 2, command 2, paramCount 2,
	 * dataSize 4, returnValue 4, giving 18 bytes. Byte order is whatever ByteUtils produces.
	 */
	public byte[] toBytes() {
		try {
			// Example: time 5 and protocol 1 give the first bytes 05 00 00 00 01 00, because
			// ByteUtils puts the low byte first.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write(ByteUtils.intToBytes(time));
			outputStream.write(ByteUtils.shortToBytes(protocol));
			outputStream.write(ByteUtils.shortToBytes(command));
			outputStream.write(ByteUtils.shortToBytes(paramCount));
			outputStream.write(ByteUtils.intToBytes(dataSize));
			outputStream.write(ByteUtils.intToBytes(returnValue));
			// Only the 18 header bytes are returned; no parameters are appended here.
			return outputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// An in-memory stream gives little reason for IOException, but if one occurs the
			// caller receives null.
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// time is not included in this text.
		String protocol = "protocol: " +this.protocol+"\n";
		String command = "command: " +this.command+"\n";
		String paramCount = "param_count: " +this.paramCount+"\n";
		String dataSize = "data_size: " +this.dataSize+"\n";
		String returnValue = "return: " +this.returnValue+"\n";
		sb.append("ControlPackHead.toString(): \n");
		sb.append(protocol);
		sb.append(command);
		sb.append(paramCount);
		sb.append(dataSize);
		sb.append(returnValue);
		return sb.toString();
	}
}
