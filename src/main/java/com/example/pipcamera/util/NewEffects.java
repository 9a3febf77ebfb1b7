/*
 * Separable Gaussian blur for bitmaps. The pixels are taken as an ARGB array and blurred along the
 * rows, then the columns, with one normalised 1D kernel. They are then rebuilt as a bitmap.
 */
package com.example.pipcamera.util;

import android.graphics.Bitmap;

public class NewEffects {

	/**
	 * A new ARGB_8888 bitmap: the given one blurred by a Gaussian of the given radius (sigma is a
	 * third of it), run along the rows and then the columns; past the edges the edge pixel repeats.
	 * A radius below 1 gives an unblurred copy.
	 */
	public static Bitmap applyGaussianBlur(Bitmap src, float radius) {
		int width = src.getWidth(), height = src.getHeight();
		int[] pixels = AndroidUtils.bitmapToIntArray(src);
		int r = (int) radius;
		if (r >= 1) {
			// Example: radius 6 gives r 6, sigma 2 and a 13-tap kernel. Sigma never drops below
			// 0.5, so small radii still spread.
			float sigma = Math.max(radius / 3f, 0.5f);
			float[] kernel = new float[2 * r + 1];
			float sum = 0;
			for (int i = -r; i <= r; i++) {
				kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
				sum += kernel[i + r];
			}
			// Dividing by the sum makes the weights add up to 1, which keeps the overall
			// brightness.
			for (int i = 0; i < kernel.length; i++) {
				kernel[i] /= sum;
			}
			pixels = blurPass(pixels, width, height, kernel, 1, width);
			// The second pass walks the columns: each line is height pixels, one row apart, and
			// the lines start one pixel apart.
			pixels = blurPass(pixels, height, width, kernel, width, 1);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	// Blurs along lines of `length` pixels `step` apart; `lines` of them start `lineStep` apart.
	private static int[] blurPass(int[] in, int length, int lines, float[] kernel, int step, int lineStep) {
		int[] out = new int[in.length];
		int r = kernel.length / 2;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int p = 0; p < length; p++) {
				float a = 0, red = 0, g = 0, b = 0;
				for (int k = -r; k <= r; k++) {
					int c = in[start + Math.min(length - 1, Math.max(0, p + k)) * step];
					float f = kernel[k + r];
					// Alpha is blurred too. It is read with an unsigned shift, so 255 is not
					// sign-extended.
					a += f * (c >>> 24);
					red += f * ((c >> 16) & 0xff);
					g += f * ((c >> 8) & 0xff);
					b += f * (c & 0xff);
				}
				// The weights add up to 1, so each rounded channel stays within 0..255 and fits
				// its byte.
				out[start + p * step] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(g) << 8 | Math.round(b);
			}
		}
		return out;
	}
}
