/*
 * Audio operations of the TV layer, each returning an int. HitvManager.getAudio supplies the
 * implementation.
 */
package com.selnelor.android.tvapi;

public abstract class AudioControl {
    public abstract int setParameter(String parame);
    public abstract int enableWatchdog(boolean falg);
    public abstract int setMute(int source, boolean mute);
    public abstract int setVolume(int source, int volume);
    public abstract int getVolume(int source);
}
