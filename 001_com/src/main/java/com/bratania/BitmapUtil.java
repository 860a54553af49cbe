/*
 * Joins two bitmaps side by side into one new RGB_565 bitmap. mergeHorizontal first brings both to
 * one height by scaling whichever input differs, keeping its aspect ratio. It then draws the first
 * at the left edge and the second directly after it, so the result is as wide as the two together.
 */
package com.bratania;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

public class BitmapUtil {

    /**
     * Returns null if either bitmap is null or recycled. Otherwise it scales one input so both
     * share a height, then places second to the right of first.
     */
    public static Bitmap mergeHorizontal(Bitmap first, Bitmap second, boolean sameWidth) {
        // A recycled bitmap can no longer be drawn, so it is rejected the same way as a missing
        // one.
        if (first == null || first.isRecycled() || second == null || second.isRecycled()) {
            Log.d("BitmapUtil", "mergeBitmap_LR: ");
            return null;
        }

        int heightNew;
        // sameWidth true keeps the taller height, false the shorter one. When the heights are
        // equal, second's height is the same value.
        if (sameWidth ? first.getHeight() > second.getHeight() : first.getHeight() < second.getHeight()) {
            heightNew = first.getHeight();
        } else {
            heightNew = second.getHeight();
        }
        // Example: first 200x100, second 300x150, sameWidth false. heightNew is 100, second
        // becomes (int)(100 * 2.0) = 200 wide, and the result is 400x100.
        if (first.getHeight() != heightNew) { //调整first的宽度，来保持原来的比例
            float ratio = first.getWidth() * 1.0f / first.getHeight();
            // The cast truncates, so the scaled width can be up to one pixel narrower than the
            // exact ratio gives.
            int scaledWidth = (int) (heightNew * ratio);
            // filter false scales without smoothing; the bitmap passed in is not changed, and only
            // the local variable now points to the scaled copy.
            first = Bitmap.createScaledBitmap(first, scaledWidth, heightNew, false);
        } else if (second.getHeight() != heightNew) {
            float ratio = second.getWidth() * 1.0f / second.getHeight();
            int scaledWidth = (int) (heightNew * ratio);
            second = Bitmap.createScaledBitmap(second, scaledWidth, heightNew, false);
        }
        int widNew = first.getWidth() + second.getWidth();
        // RGB_565 has no alpha channel, so any transparency in the inputs is lost.
        Bitmap bitmap = Bitmap.createBitmap(widNew, heightNew, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        Rect rectFirst = new Rect(0, 0, first.getWidth(), first.getHeight());
        // The target runs from first's right edge to widNew, which is exactly second's width and
        // heightNew tall, so second is drawn without further scaling.
        Rect rectDraw = new Rect(first.getWidth(), 0, widNew, heightNew);
        Rect rectSecond = new Rect(0, 0, second.getWidth(), second.getHeight());

        // Using the same rectangle as source and target draws first at its own size in the
        // top-left corner.
        canvas.drawBitmap(first, rectFirst, rectFirst, null);
        canvas.drawBitmap(second, rectSecond, rectDraw, null);
        return bitmap;
    }
}
