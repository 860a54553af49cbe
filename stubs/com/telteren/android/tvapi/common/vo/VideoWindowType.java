package com.telteren.android.tvapi.common.vo;

/**
 * Stand-in for the MStar TV SDK's scaler window rectangle, in screen pixels (package renamed
 * com.telteren).
 */
public class VideoWindowType {
    public int x;
    public int y;
    public int width;
    public int height;
}
