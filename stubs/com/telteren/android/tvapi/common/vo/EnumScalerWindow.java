package com.telteren.android.tvapi.common.vo;

/**
 * Stand-in for the MStar TV SDK's scaler windows (package renamed com.telteren).
 */
public enum EnumScalerWindow {
    E_MAIN_WINDOW
}
