package com.meltevan.playcore.player.feixian.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * 点阵字库：把文字逐字画成 size×size 的点阵
 */
public class FontUtils {

    /**
     * One glyph per character of text, drawn in the named font at size px and centred in a
     * size×size cell: size rows of (size + 7) / 8 bytes, the leftmost dot in the top bit (a 16 px
     * glyph is 32 bytes). The listener hears each finished character.
     */
    public static List<byte[]> makeFont(Context context, int size, String fontName, String text,
                                        OnMakeFontListener listener) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        paint.setTextSize(size);
        paint.setColor(Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (size - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
        Bitmap cell = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cell);
        int rowBytes = (size + 7) / 8;
        List<byte[]> fonts = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            cell.eraseColor(Color.TRANSPARENT);
            canvas.drawText(ch, (size - paint.measureText(ch)) / 2, baseline, paint);
            byte[] glyph = new byte[size * rowBytes];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (Color.alpha(cell.getPixel(x, y)) >= 128) {
                        glyph[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
                    }
                }
            }
            fonts.add(glyph);
            listener.schedule(i + 1, text.length());
        }
        cell.recycle();
        return fonts;
    }

    /**
     * The glyphs side by side as one line of dots: [size rows][size × glyphs columns], true where a
     * dot is lit.
     */
    public static boolean[][] convertMatrix(int size, List<byte[]> fonts) {
        int rowBytes = (size + 7) / 8;
        boolean[][] matrix = new boolean[size][size * fonts.size()];
        for (int c = 0; c < fonts.size(); c++) {
            byte[] glyph = fonts.get(c);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    matrix[y][c * size + x] = (glyph[y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                }
            }
        }
        return matrix;
    }
}
