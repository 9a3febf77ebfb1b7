/*
 * Per-pixel gamma filter that looks each channel up in a 256-entry table, rebuilt by setGamma.
 */
package com.example.pipcamera.filters;

/**
 * Gamma correction of red, green and blue: c becomes 255 * (c / 255) ^ (1 / gamma), so a gamma
 * above 1 lightens and below 1 darkens. Alpha is kept.
 */
public class GammaFilter extends PointFilter {

	private int[] table;

	public GammaFilter() {
		canFilterIndexColorModel = true;
		setGamma(1.0f);
	}

	public void setGamma(float gamma) {
		table = new int[256];
		for (int i = 0; i < 256; i++) {
			// Example: gamma 2 maps 64 to about 128, because (64/255)^0.5 is 0.50; gamma 1 leaves
			// every value as it is.
			table[i] = ConvolveFilter.clamp((float) (255 * Math.pow(i / 255.0, 1.0 / gamma)));
		}
	}

	public int filterRGB(int x, int y, int rgb) {
		return (rgb & 0xff000000) | table[(rgb >> 16) & 0xff] << 16 | table[(rgb >> 8) & 0xff] << 8
				| table[rgb & 0xff];
	}
}
