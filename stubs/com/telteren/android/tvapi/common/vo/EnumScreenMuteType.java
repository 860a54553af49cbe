package com.telteren.android.tvapi.common.vo;

/**
 * Stand-in for the MStar TV SDK's screen mute colours (package renamed com.telteren).
 */
public enum EnumScreenMuteType {
    E_BLACK, E_BLUE
}
