/*
 * Per-pixel filter that multiplies a single colour channel by 1.5 and caps it.
 */
package com.example.pipcamera.filters;

/**
 * Raises one colour by half of its value (held to 255): type 1 red, 2 blue, 3 green. Alpha and the
 * other colours are kept.
 */
public class BoostColorFilter extends PointFilter {

	static final float BOOST = 0.5f;
	int type;

	public BoostColorFilter(int type) {
		canFilterIndexColorModel = true;
		this.type = type;
	}

	public int filterRGB(int x, int y, int rgb) {
		// Any type other than 1 or 3 picks shift 0, the lowest byte. Example: 100 becomes 150, and
		// 200 becomes 300, capped at 255.
		int shift = type == 1 ? 16 : (type == 3 ? 8 : 0);
		int c = (rgb >> shift) & 0xff;
		c = Math.min(255, (int) (c * (1 + BOOST)));
		return (rgb & ~(0xff << shift)) | c << shift;
	}
}
