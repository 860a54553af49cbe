/*
 * Holds six string values copied from the attributes of an epi XML tag by EpisodeInfoParser, each
 * with a plain getter and setter. Nothing is checked or converted, so the port stays text and any
 * value whose attribute was missing stays null. The screen type and angle come from attributes
 * spelled "debutyscreentype" and "debutyscreenangle", which differ from the setter names.
 */
package com.bratania;

public class EpisodeInfo {

    /**
     * oinfo
     */
    private String oinfo;

    /**
     * ownerphoneno
     */
    private String ownerPhoneNo;

    /**
     * debutyscreentype
     */
    private String debutScreenType;

    /**
     * debutyscreenangle
     */
    private String debutScreenAngle;

    /**
     * peerServerIp
     */
    private String peerServerIp;

    /**
     * peerServerPort
     */
    private String peerServerPort;

    public String getDebutScreenAngle() {
        return debutScreenAngle;
    }

    public void setDebutScreenAngle(String debutScreenAngle) {
        this.debutScreenAngle = debutScreenAngle;
    }

    public String getDebutScreenType() {
        return debutScreenType;
    }

    public void setDebutScreenType(String debutScreenType) {
        this.debutScreenType = debutScreenType;
    }

    public String getOinfo() {
        return oinfo;
    }

    public void setOinfo(String oinfo) {
        this.oinfo = oinfo;
    }

    public String getOwnerPhoneNo() {
        return ownerPhoneNo;
    }

    public void setOwnerPhoneNo(String ownerPhoneNo) {
        this.ownerPhoneNo = ownerPhoneNo;
    }

    public String getPeerServerIp() {
        return peerServerIp;
    }

    public void setPeerServerIp(String peerServerIp) {
        this.peerServerIp = peerServerIp;
    }

    /**
     * The port is returned as the raw attribute text; a caller needing a number has to parse it
     * and handle null or non-numeric text.
     */
    public String getPeerServerPort() {
        return peerServerPort;
    }

    public void setPeerServerPort(String peerServerPort) {
        this.peerServerPort = peerServerPort;
    }
}
