/*
 * Write-only holder of one upload page: the time, the text and name fields, the sending PeerVo and
 * the list of FacePictureReport entries. All are set through setters, and there are no getters.
 */
package com.c.d;

import java.util.List;

/** One page of face data sent to the face server: time, group id and name, device, pictures. */
public class FaceDataPage {

    private long time;
    private String text;
    private String name;
    private PeerVo peer;
    private List<FacePictureReport> list;

    public void setTime(long time) {
        this.time = time;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeer(PeerVo peer) {
        this.peer = peer;
    }

    public void setList(List<FacePictureReport> list) {
        this.list = list;
    }
}
