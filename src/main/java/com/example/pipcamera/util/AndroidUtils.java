/*
 * Bitmap helper that NewEffects uses to turn a bitmap into a plain pixel array.
 */
package com.example.pipcamera.util;

import android.graphics.Bitmap;

public class AndroidUtils {

	/**
	 * The bitmap's pixels as ARGB ints, row by row (index y * width + x).
	 */
	public static int[] bitmapToIntArray(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// A stride equal to the width packs the rows with no gaps between them.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
}
