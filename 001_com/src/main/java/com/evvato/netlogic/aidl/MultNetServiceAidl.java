/*
 * A callback that receives a reply header and its parameter byte arrays.
 */
package com.evvato.netlogic.aidl;

import com.control.protocol.packet.ControlPackHead;

import java.util.List;

public interface MultNetServiceAidl {

    void requesReturn(ControlPackHead head, List<byte[]> datas);
}
