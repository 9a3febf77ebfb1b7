/*
 * Turns each pixel gray and keeps its alpha, weighting red, green and blue by 77, 151 and 28 out
 * of 256.
 */
package com.example.pipcamera.filters;

public class GrayscaleFilter extends PointFilter {

	public GrayscaleFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		int a = rgb & 0xff000000;
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		// The weights sum to 256, so the shift divides by 256; white gives (255*256)>>8 = 255.
		int gray = (r * 77 + g * 151 + b * 28) >> 8;
		return a | gray << 16 | gray << 8 | gray;
	}

	public String toString() {
		return "Colors/Grayscale";
	}
}
