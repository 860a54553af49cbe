package com.selnelor.android.tvapi.vo;

/**
 * Stand-in for the HiSilicon TV middleware's window rectangle, in panel pixels.
 */
public class RectInfo {
    private int x;
    private int y;
    private int w;
    private int h;

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    @Override
    public String toString() {
        return x + "," + y + " " + w + "x" + h;
    }
}
