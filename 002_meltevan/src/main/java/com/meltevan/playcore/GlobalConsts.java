/*
 * Holds the intent action string shared by key-down broadcasts.
 */
package com.meltevan.playcore;

public class GlobalConsts {

    public static final String KEY_DOWN_ACTION = "com.meltevan.playcore";
}
