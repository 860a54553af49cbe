package com.control.protocol.packet;

/**
 * Has no members; ControlPackHead and ResultPacket implement it.
 */
public interface Packet {

}
