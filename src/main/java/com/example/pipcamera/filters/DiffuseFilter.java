/*
 * Per-pixel scatter that replaces each pixel with a random one from the 9x9 square around it.
 */
package com.example.pipcamera.filters;

import java.util.Random;

/**
 * Scatters the pixels: each takes the colour of a random pixel at most SCALE pixels away in each
 * direction (held inside the image).
 */
public class DiffuseFilter extends PointFilter {

	static final int SCALE = 4;
	private Random random = new Random();
	private int[] source;
	private int width, height;

	public DiffuseFilter() {
	}

	@Override
	public int[] filter(int[] argb, int width, int height) {
		// filterRGB receives only one pixel, so the whole input and its size are kept here for it
		// to read other pixels; filter must run before filterRGB.
		this.source = argb;
		this.width = width;
		this.height = height;
		return super.filter(argb, width, height);
	}

	public int filterRGB(int x, int y, int rgb) {
		// nextInt(9) - 4 gives an offset from -4 to 4. Near the border the clamp piles the picks
		// onto the edge pixels.
		int sx = Math.min(width - 1, Math.max(0, x + random.nextInt(2 * SCALE + 1) - SCALE));
		int sy = Math.min(height - 1, Math.max(0, y + random.nextInt(2 * SCALE + 1) - SCALE));
		return source[sy * width + sx];
	}
}
