/*
 * Entity that FacePictureBeanDao stores in FACE_PICTURE_BEAN: id is the row key, and
 * photographTime and picPath fill the other two columns.
 */
package com.c.d;

/** A face picture sent to the material server: when it was taken and where it is stored. */
public class FacePictureBean {

    /**
     * Boxed so that it can stay null before the first insert; FacePictureBeanDao then binds no id
     * and SQLite assigns one.
     */
    private Long id;
    private long photographTime;
    private String picPath;

    public FacePictureBean(Long id, long photographTime, String picPath) {
        this.id = id;
        this.photographTime = photographTime;
        this.picPath = picPath;
    }

    public FacePictureBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPhotographTime() {
        return this.photographTime;
    }

    public void setPhotographTime(long photographTime) {
        this.photographTime = photographTime;
    }

    public String getPicPath() {
        return this.picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
