/*
 * Draws stacked lines of boolean dot matrices as circles on black: lit dots in a colour that can
 * be set, unlit ones in dark grey. setMatrix replaces the lines and asks for a new measure and a
 * redraw. onMeasure picks one square pitch that fits the widest line's columns and the total row
 * count into the space offered, and onDraw repeats that fit on the actual size.
 */
package com.meltevan.playcore.player.feixian;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 点阵屏：逐行显示点阵文字，亮点为圆点，各行左对齐
 */
public class DotMatrixView extends View {

    private static final int DOT_COLOR_EMPTY = 0xff202020;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotColorFull = 0xffff0000;
    /**
     * Starts empty so measuring and drawing work before setMatrix is called.
     */
    private boolean[][][] lines = new boolean[0][][];

    public DotMatrixView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /** Colour of the lit dots. */
    public void setDotColorFull(int color) {
        dotColorFull = color;
        invalidate();
    }

    /** The lines top to bottom, each [rows][columns] of dots. */
    public void setMatrix(boolean[][]... lines) {
        this.lines = lines;
        requestLayout();
        invalidate();
    }

    private int columns() {
        // Never below 1, so the pitch divisions cannot divide by zero; a line's width is taken
        // from its first row.
        int columns = 1;
        for (boolean[][] line : lines) {
            if (line.length > 0) {
                columns = Math.max(columns, line[0].length);
            }
        }
        return columns;
    }

    private int rows() {
        int rows = 0;
        for (boolean[][] line : lines) {
            rows += line.length;
        }
        // Also at least 1 when there are no lines or only empty ones.
        return Math.max(rows, 1);
    }

    /** As many pixels a dot as the space given allows, 4 when it is unbounded. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pitch = Integer.MAX_VALUE;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            pitch = MeasureSpec.getSize(widthMeasureSpec) / columns();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            pitch = Math.min(pitch, MeasureSpec.getSize(heightMeasureSpec) / rows());
        }
        if (pitch == Integer.MAX_VALUE) {
            pitch = 4;
        }
        // Example: with 300x100 offered, 64 columns and 16 rows, pitch is min(300/64 = 4, 100/16 =
        // 6) = 4, giving 256x64.
        setMeasuredDimension(pitch * columns(), pitch * rows());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int columns = columns();
        // A float pitch fills the real size exactly; a radius of 0.4 pitch leaves a gap of 0.2
        // pitch between neighbouring dots.
        float pitch = Math.min(getWidth() / (float) columns, getHeight() / (float) rows());
        float radius = pitch * 0.4f;
        int top = 0;
        for (boolean[][] line : lines) {
            for (int y = 0; y < line.length; y++) {
                for (int x = 0; x < columns; x++) {
                    // Rows shorter than the widest line are padded with unlit dots.
                    boolean lit = x < line[y].length && line[y][x];
                    paint.setColor(lit ? dotColorFull : DOT_COLOR_EMPTY);
                    // top counts the rows of earlier lines, so each line is drawn below the one
                    // before it.
                    canvas.drawCircle((x + 0.5f) * pitch, (top + y + 0.5f) * pitch, radius, paint);
                }
            }
            top += line.length;
        }
    }
}
