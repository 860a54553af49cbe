/*
 * Read-only holder of the total field; nothing here sets it.
 */
package com.c.d;

/** The material server's answer to a picture upload: total is 200 when it was stored. */
public class ImageUploadResult {

    private int total;

    public int getTotal() {
        return total;
    }
}
