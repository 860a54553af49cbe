/*
 * Write-only holder of the sending device's five text fields; it is filled through setters and
 * attached to FaceDataPage by setPeer.
 */
package com.c.d;

/** The device that sends the face data: its address, id, name, owner's phone and contact. */
public class PeerVo {

    private String address;
    private String id;
    private String name;
    private String phone;
    private String userName;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
