/*
 * Write-only holder of one picture in an upload: the MaterialRecord items, a time, a label and a
 * boxed total that may stay null. All are set through setters.
 */
package com.c.d;

import java.util.ArrayList;

/** One face picture of an upload: the materials shown, the time taken, its path and its id. */
public class FacePictureReport {

    private ArrayList<MaterialRecord> items;
    private long time;
    private String label;
    private Long total;

    public void setItems(ArrayList<MaterialRecord> items) {
        this.items = items;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
