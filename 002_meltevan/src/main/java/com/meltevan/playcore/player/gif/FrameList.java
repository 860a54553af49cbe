/*
 * Holds GIF frames in the order they are added and hands them out in a loop: next returns the
 * frame at a cursor and advances it, wrapping back to zero after the last frame, while rewind
 * resets the cursor to the first frame.
 */
package com.meltevan.playcore.player.gif;

import java.util.ArrayList;
import java.util.List;

public class FrameList {
    private int currentFrame = 0;
    private List<GifFrame> frameList = new ArrayList<GifFrame>();
    private int size;
    public void rewind() {
        currentFrame = 0;
    }

    public void add(GifFrame gifFrame) {
        frameList.add(gifFrame);
    }

    public int getSize() {
        size = frameList.size();
        return size;
    }
    public GifFrame next() {
        GifFrame gifFrame = frameList.get(currentFrame);
        currentFrame++;
        if(currentFrame>=getSize()) {
            currentFrame = 0;
        }
        return gifFrame;
    }
}
