/*
 * Blurs the image with the parent's 3x3 convolution, then adds half of the blur back onto the
 * original.
 */
package com.example.pipcamera.filters;

/**
 * Makes the light parts glow: a 3x3 blur of the image, times AMOUNT, is added to the image, each
 * colour held to 255. Alpha is kept.
 */
public class GlowFilter extends ConvolveFilter {

	static final float AMOUNT = 0.5f;
	/**
	 * Binomial weights that add up to 1, so a flat area blurs to itself.
	 */
	private static float[] blurMatrix = { 1 / 16f, 2 / 16f, 1 / 16f, 2 / 16f, 4 / 16f,
			2 / 16f, 1 / 16f, 2 / 16f, 1 / 16f, };

	public GlowFilter() {
		super(blurMatrix);
	}

	@Override
	public int[] filter(int[] argb, int width, int height) {
		int[] blurred = super.filter(argb, width, height);
		int[] out = new int[width * height];
		for (int i = 0; i < out.length; i++) {
			int rgb = argb[i], glow = blurred[i];
			// Example: in a flat area a red of 200 blurs to 200 and becomes 200 + 100, held to
			// 255. Dark areas gain little, so the light parts brighten most.
			int r = clamp(((rgb >> 16) & 0xff) + AMOUNT * ((glow >> 16) & 0xff));
			int g = clamp(((rgb >> 8) & 0xff) + AMOUNT * ((glow >> 8) & 0xff));
			int b = clamp((rgb & 0xff) + AMOUNT * (glow & 0xff));
			out[i] = (rgb & 0xff000000) | r << 16 | g << 8 | b;
		}
		return out;
	}
}
