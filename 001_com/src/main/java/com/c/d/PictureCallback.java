package com.c.d;

import java.util.List;

/** One page of face data sent to the face server: time, group id and name, device, pictures. */
public class PictureCallback {

    private long time;
    private String text;
    private String name;
    private PeerVo peer;
    private List<MtlCallback> list;

    public void handleTime(long time) {
        this.time = time;
    }

    public void handleText(String text) {
        this.text = text;
    }

    public void handleName(String name) {
        this.name = name;
    }

    public void handlePeer(PeerVo peer) {
        this.peer = peer;
    }

    public void handleList(List<MtlCallback> list) {
        this.list = list;
    }
}
