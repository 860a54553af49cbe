/*
 * Rotates a bitmap about its center with a Matrix into a new bitmap that is sized to the rotated
 * bounds.
 */
package com.common.util.graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Turns the boards' screenshots upright. */
public class BitmapRotator {

    /** The bitmap turned by degrees (clockwise); the same bitmap for 0 and null for null. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Any multiple of 360, negative ones included, skips the copy.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
