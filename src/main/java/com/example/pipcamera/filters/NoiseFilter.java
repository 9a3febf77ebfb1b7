/*
 * Per-pixel filter that adds separate random noise to each colour channel.
 */
package com.example.pipcamera.filters;

import java.util.Random;

/**
 * Adds random noise to each colour of each pixel: an even spread of at most AMOUNT either way,
 * held to 0..255. Alpha is kept.
 */
public class NoiseFilter extends PointFilter {

	static final int AMOUNT = 25;
	private Random random = new Random();

	public NoiseFilter() {
	}

	public int filterRGB(int x, int y, int rgb) {
		int r = ConvolveFilter.clamp(((rgb >> 16) & 0xff) + noise());
		int g = ConvolveFilter.clamp(((rgb >> 8) & 0xff) + noise());
		int b = ConvolveFilter.clamp((rgb & 0xff) + noise());
		return (rgb & 0xff000000) | r << 16 | g << 8 | b;
	}

	private int noise() {
		// nextInt(51) - 25 gives each whole number from -25 to 25 with equal chance. Each channel
		// draws its own value, so the noise is coloured.
		return random.nextInt(2 * AMOUNT + 1) - AMOUNT;
	}
}
