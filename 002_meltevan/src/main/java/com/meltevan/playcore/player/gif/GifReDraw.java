/*
 * Implemented by GifSurfaceView; reDraw draws one frame and returns its delay, or -1.
 */
package com.meltevan.playcore.player.gif;

public interface GifReDraw {
    public int reDraw();
}
