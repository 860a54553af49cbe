package com.control.protocol.packet;

/**
 * Has no members; ControlPackHead2 and ResultPacket implement it.
 */
public interface Packet {

}
