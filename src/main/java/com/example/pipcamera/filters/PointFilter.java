/*
 * Shared loop for the per-pixel filters; subclasses supply only filterRGB.
 */
package com.example.pipcamera.filters;

/**
 * Base of the filters that change each pixel on its own: filter runs filterRGB once per pixel of
 * a row-major ARGB array and returns the results in a new array of the same size.
 */
public abstract class PointFilter {

	protected boolean canFilterIndexColorModel = false;

	public int[] filter(int[] argb, int width, int height) {
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: pixel (x, y) sits at y * width + x, so argb must hold at least
				// width * height values.
				int i = y * width + x;
				out[i] = filterRGB(x, y, argb[i]);
			}
		}
		return out;
	}

	public abstract int filterRGB(int x, int y, int rgb);
}
