/*
 * Renders text into one 1-bit glyph per character, and joins glyphs into one boolean matrix.
 * makeFont draws each character into a shared size-by-size bitmap and packs every pixel with at
 * least half alpha into bits. convertMatrix unpacks such glyphs side by side, working out each
 * width from the byte length, so both calls must use the same size.
 */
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
     * One glyph per character of text, drawn in the named font at size px and centred in its cell,
     * size dots high and size wide (half as wide for ASCII, as the display's 16 bytes a line
     * suggest): size rows of (width + 7) / 8 bytes, the leftmost dot in the top bit (a 16 px
     * Chinese glyph is 32 bytes, an ASCII one 16). The listener hears each finished character.
     */
    public static List<byte[]> makeFont(Context context, int size, String fontName, String text,
                                        OnMakeFontListener listener) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        paint.setTextSize(size);
        paint.setColor(Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the font's ascent-to-descent box vertically: with ascent -13 and descent 3 at
        // size 16, (16 - 16) / 2 + 13 gives a baseline of 13.
        float baseline = (size - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
        Bitmap cell = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cell);
        List<byte[]> fonts = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            // A code below 0x80 counts as ASCII and gets half width: at 16 px that is 8 columns,
            // one byte a row.
            int width = ch.charAt(0) < 0x80 ? size / 2 : size;
            int rowBytes = (width + 7) / 8;
            // The single bitmap is reused for every character, so it is cleared before each one.
            cell.eraseColor(Color.TRANSPARENT);
            canvas.drawText(ch, (width - paint.measureText(ch)) / 2, baseline, paint);
            byte[] glyph = new byte[size * rowBytes];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < width; x++) {
                    // A threshold of 128 turns anti-aliased edges into on or off dots.
                    if (Color.alpha(cell.getPixel(x, y)) >= 128) {
                        // x / 8 picks the byte in the row and 0x80 >> (x % 8) picks the bit: x =
                        // 10 sets bit 0x20 of byte 1.
                        glyph[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
                    }
                }
            }
            fonts.add(glyph);
            // Called after every character with the count done and the total, such as 3 of 5; a
            // null listener throws here.
            listener.schedule(i + 1, text.length());
        }
        // Recycled once all characters are done; only the byte arrays leave this method.
        cell.recycle();
        return fonts;
    }

    /**
     * The glyphs side by side as one line of dots, [size rows][columns], true where a dot is lit; a
     * glyph is as wide as its row bytes hold, at most size.
     */
    public static boolean[][] convertMatrix(int size, List<byte[]> fonts) {
        int columns = 0;
        for (byte[] glyph : fonts) {
            // Width is row bytes times 8, capped at size: at size 16, a 16-byte glyph has 1 row
            // byte and is 8 wide, and a 32-byte glyph has 2 row bytes and is 16 wide.
            columns += Math.min(size, glyph.length / size * 8);
        }
        boolean[][] matrix = new boolean[size][columns];
        int left = 0;
        for (byte[] glyph : fonts) {
            int rowBytes = glyph.length / size;
            int width = Math.min(size, rowBytes * 8);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < width; x++) {
                    matrix[y][left + x] = (glyph[y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                }
            }
            left += width;
        }
        return matrix;
    }
}
