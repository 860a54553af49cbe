/*
 * Read-only holder of the count field; nothing here sets it.
 */
package com.c.d;

/** The face server's answer to a data upload: count is 0 when the page was taken. */
public class FaceDataResult {

    private int count;

    public int getCount() {
        return count;
    }
}
