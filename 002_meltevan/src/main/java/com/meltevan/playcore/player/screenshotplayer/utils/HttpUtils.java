package com.meltevan.playcore.player.screenshotplayer.utils;

/**
 * The screenshot player's name for the one POST helper, exchangerate.utils.HttpUtils.
 */
public class HttpUtils extends com.meltevan.playcore.player.exchangerate.utils.HttpUtils {
}
