package com.evvato.netlogic.aidl;

import com.control.protocol.packet.ControlPackHead2;

import java.util.List;

/**
 * Receives a reply header and its parameter byte arrays, in parameter order.
 */
public interface MultNetServiceAidl {

    void requesReturn(ControlPackHead2 head2, List<byte[]> datas);
}
