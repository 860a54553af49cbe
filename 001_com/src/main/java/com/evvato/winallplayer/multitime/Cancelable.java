/*
 * Anything that can be cancelled.
 */
package com.evvato.winallplayer.multitime;

public interface Cancelable {

    void cancel();
}
