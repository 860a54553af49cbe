package com.meltevan.playcore.player.txt;

/**
 * The text of a WebViewTextPlayer. WebViewTextPlayer holds a field of this type and calls no
 * member of it, so it has none.
 */
public class WebviewText {
}
