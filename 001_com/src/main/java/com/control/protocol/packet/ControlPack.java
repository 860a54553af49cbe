package com.control.protocol.packet;

import com.common.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ControlPack {

	private ControlPackHead head = new ControlPackHead();
	private List<byte[]> bodies = new ArrayList<byte[]>();


	public ControlPackHead getHead() {
		return head;
	}

	public void setCommand(short command) {
		this.head.setCommand(command);
	}

	public void addBody(byte[] body) {
		this.bodies.add(body);
	}

	public int getBodyLength(){
		int length = 0;
		for (byte[] body: bodies) {
			length+= body.length;
		}
		return length;
	}

	public void setProtocol(short protocol) {
		this.head.setProtocol(protocol);
	}

	/**
	 * Each call takes a new sequence value (unless the head answers a Context) and recomputes the
	 * header. dataSize excludes the 4-byte length before each body. Example: bodies of 3 and 5
	 * bytes give paramCount 2, dataSize 8 and 18+4+3+4+5 = 34 bytes.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		head.setTime(head.getContextId() != null ? head.getContextId() : SequenceCounter.next());
		head.setParamCount((short) this.bodies.size());
		head.setDataSize(getBodyLength());
		out.write(head.toBytes());
		for(byte[] data:this.bodies){
			out.write(ByteUtils.intToBytes(data.length));
			out.write(data);
		}
		return out.toByteArray();
	}


}
