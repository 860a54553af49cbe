package com.evnetix.utils.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/** Decodes the image file; null when it cannot be read. */
	public static Bitmap getBmp(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Scales to width x height; a size below 1 (no size given) keeps the bitmap as it is. */
	public static Bitmap scaleImage(Bitmap bm, int width, int height, boolean filter) {
		if (width < 1 || height < 1) {
			return bm;
		}
		return Bitmap.createScaledBitmap(bm, width, height, filter);
	}
}
