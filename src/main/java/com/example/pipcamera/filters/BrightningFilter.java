/*
 * Per-pixel brightness shift, applied equally to the three colour channels.
 */
package com.example.pipcamera.filters;

/**
 * Adds delta to red, green and blue, held to 0..255; a negative delta darkens. Alpha is kept.
 */
public class BrightningFilter extends PointFilter {

	int delta;

	public BrightningFilter(int delta) {
		canFilterIndexColorModel = true;
		this.delta = delta;
	}

	public int filterRGB(int x, int y, int rgb) {
		// Example: delta 40 on a red of 230 gives 270, held to 255; delta -40 on 20 gives 0. Large
		// shifts therefore flatten highlights or shadows.
		int r = ConvolveFilter.clamp(((rgb >> 16) & 0xff) + delta);
		int g = ConvolveFilter.clamp(((rgb >> 8) & 0xff) + delta);
		int b = ConvolveFilter.clamp((rgb & 0xff) + delta);
		return (rgb & 0xff000000) | r << 16 | g << 8 | b;
	}
}
