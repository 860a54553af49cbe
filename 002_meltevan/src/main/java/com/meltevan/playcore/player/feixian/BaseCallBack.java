/*
 * Generic one-method callback that delivers a single value of type T.
 */
package com.meltevan.playcore.player.feixian;

public interface BaseCallBack<T> {
    void onCallBack(T t);
}
