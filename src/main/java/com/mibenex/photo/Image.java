/*
 * Bundles the editable bitmap, a fixed copy of the input and an offset that MainView.fitMatrix
 * adds after scaling, so the offset is in view pixels.
 */
package com.mibenex.photo;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

/**
 * A picture being edited. image is drawn on and handed on (a decoded, read-only bitmap is first
 * copied so that it can be drawn on); originalImage keeps the picture as it came in, which the
 * blurs start from. x and y are how far the picture has been moved from its place.
 */
public class Image {

	Bitmap image;
	Bitmap originalImage;
	float x, y;

	public Image(Bitmap bitmap, float x, float y) {
		// A mutable input is kept as the same object, so drawing on image also changes the
		// caller's bitmap.
		image = bitmap.isMutable() ? bitmap : bitmap.copy(Config.ARGB_8888, true);
		originalImage = bitmap.copy(Config.ARGB_8888, false);
		this.x = x;
		this.y = y;
	}
}
