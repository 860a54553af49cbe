/*
 * Callback for result codes; GifPlayer acts on RETURN_FINISH and RETURN_ERROR.
 */
package com.meltevan.playcore.player.gif;

public interface GifAction {
    int RETURN_FIRST = 1;
    int RETURN_FINISH = 2;
    int RETURN_CACHE_FINISH = 3;
    int RETURN_ERROR = 4;

    void parseReturn(int iResult);
}
