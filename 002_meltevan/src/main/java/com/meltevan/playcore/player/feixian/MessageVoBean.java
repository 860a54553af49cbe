/*
 * Plain holder for a message type code plus a QR note and a QR code string, each with a getter and
 * setter and no checks.
 */
package com.meltevan.playcore.player.feixian;

public class MessageVoBean {

    private int msgType;

    private String qrNote;

    private String qrCode;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getQrNote() {
        return qrNote;
    }

    public void setQrNote(String qrNote) {
        this.qrNote = qrNote;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
