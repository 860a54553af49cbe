/*
 * Pairs a composited frame bitmap with its display time in milliseconds; both fields are public
 * and can be changed.
 */
package com.meltevan.playcore.player.gif;

import android.graphics.Bitmap;

/**
 * One decoded GIF frame: the whole picture as it shows at that moment, and how long it shows (ms).
 */
public class GifFrame {
    public Bitmap image;
    public int delay;

    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
