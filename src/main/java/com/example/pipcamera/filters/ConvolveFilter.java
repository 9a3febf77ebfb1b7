/*
 * 3x3 convolution over a row-major ARGB array. It writes to a new array, so each output pixel
 * reads only unfiltered neighbours.
 */
package com.example.pipcamera.filters;

/**
 * Base of the filters that weigh each pixel's 3x3 neighbourhood by a kernel given row by row.
 * Pixels past the edge repeat the edge pixel; alpha is kept, each colour is rounded and held to
 * 0..255.
 */
public class ConvolveFilter {

	protected float[] kernel;

	public ConvolveFilter(float[] kernel) {
		this.kernel = kernel;
	}

	public int[] filter(int[] argb, int width, int height) {
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float r = 0, g = 0, b = 0;
				for (int ky = -1; ky <= 1; ky++) {
					// Clamping the row and the column makes border pixels reuse the nearest edge
					// pixel, so a corner pixel counts itself four times.
					int sy = Math.min(height - 1, Math.max(0, y + ky));
					for (int kx = -1; kx <= 1; kx++) {
						int sx = Math.min(width - 1, Math.max(0, x + kx));
						// The kernel is read row by row with its centre at index 4, so it must
						// hold at least nine values.
						float f = kernel[(ky + 1) * 3 + kx + 1];
						int rgb = argb[sy * width + sx];
						r += f * ((rgb >> 16) & 0xff);
						g += f * ((rgb >> 8) & 0xff);
						b += f * (rgb & 0xff);
					}
				}
				out[y * width + x] = (argb[y * width + x] & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
			}
		}
		return out;
	}

	static int clamp(float c) {
		// Rounds before holding the value to 0..255: 255.6 gives 255 and -0.4 gives 0.
		int v = Math.round(c);
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
