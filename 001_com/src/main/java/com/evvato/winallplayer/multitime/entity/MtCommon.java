/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.evvato.winallplayer.multitime.entity;

public class MtCommon {
}
