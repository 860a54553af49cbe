/*
 * Loads an image file into a Bitmap and optionally resizes it.
 */
package com.evnetix.utils.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/** Decodes the image file; null when it cannot be read. */
	public static Bitmap getBmp(String path) {
		// The stream is closed whether decoding succeeds or not; a file that opens but is not an
		// image gives decodeStream's null rather than an exception.
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** Scales to width x height; a size below 1 (no size given) keeps the bitmap as it is. */
	public static Bitmap scaleImage(Bitmap bm, int width, int height, boolean filter) {
		if (width < 1 || height < 1) {
			return bm;
		}
		return Bitmap.createScaledBitmap(bm, width, height, filter);
	}
}
