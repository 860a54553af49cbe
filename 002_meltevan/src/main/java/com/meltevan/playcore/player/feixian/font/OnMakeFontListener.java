/*
 * Declares a single callback that receives two int values, scheduleFont and scheduleSize.
 */
package com.meltevan.playcore.player.feixian.font;

public interface OnMakeFontListener {
    void schedule(int scheduleFont, int scheduleSize);
}
