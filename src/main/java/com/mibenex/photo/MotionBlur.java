/*
 * Two blurs that work on a copy of the bitmap's ARGB pixel array and return a new ARGB_8888
 * bitmap. The motion blur runs repeated three-tap passes that swap two arrays. The box blur runs
 * boxPass over the rows and then over the columns. Every neighbour index goes through clamp, and
 * every channel is unpacked, averaged and repacked on its own.
 */
package com.mibenex.photo;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

/**
 * Blurs worked out on the pixel arrays. Both give a new mutable bitmap and leave the source as it
 * is; edges are clamped, so the border pixels repeat.
 */
public class MotionBlur {

	/**
	 * Smears the picture along the angle (degrees). Pass i (of amount) mixes every pixel one half
	 * with a quarter of each of the two pixels 2^i px away along the angle, so amount 5 spreads
	 * each point over 31 px either way. Amount 0 gives an unchanged copy.
	 */
	public static Bitmap doMotionBlur(Bitmap src, int amount, int angle) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		double rad = Math.toRadians(angle);
		for (int pass = 0; pass < amount; pass++) {
			// The reach doubles on each pass (1, 2, 4, …), so amount 5 reaches 1+2+4+8+16 = 31 px;
			// a large amount overflows the shift.
			int offset = 1 << pass;
			// Each offset is rounded to whole pixels. At 45° on pass 0, both cos and sin are about
			// 0.707, which rounds to dx = dy = 1. At 90°, dx rounds to 0 and dy to 1.
			int dx = (int) Math.round(Math.cos(rad) * offset);
			int dy = (int) Math.round(Math.sin(rad) * offset);
			for (int y = 0; y < h; y++) {
				// The two sampled rows depend only on y, so they are clamped once per row.
				int y1 = clamp(y - dy, h), y2 = clamp(y + dy, h);
				for (int x = 0; x < w; x++) {
					// Every pass reads only from in and writes only to out, so no pixel sees a
					// value that was already blurred in the same pass.
					out[y * w + x] = mix(in[y1 * w + clamp(x - dx, w)], in[y * w + x], in[y2 * w + clamp(x + dx, w)]);
				}
			}
			int[] t = in;
			in = out;
			out = t;
		}
		Bitmap result = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		result.setPixels(in, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Box blur: every pixel becomes the mean (rounded) of the (2 radius + 1) square around it, done
	 * as a horizontal and then a vertical running sum. Radius 0 gives an unchanged copy.
	 */
	public static Bitmap blur(int radius, Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		if (radius > 0) {
			int[] temp = new int[w * h];
			// First pass: lines are rows (length w, h lines, neighbours 1 apart, rows w apart),
			// from pixels into temp.
			boxPass(pixels, temp, w, h, radius, 1, w);
			// Second pass: lines are columns (length h, w lines, neighbours w apart, columns 1
			// apart), from temp back into pixels.
			boxPass(temp, pixels, h, w, radius, w, 1);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * One running mean along lines of the given length. step is the distance between neighbours
	 * on a line, lineStep the distance between the starts of two lines.
	 */
	private static void boxPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		int window = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			// Primes the sum for position 0 with clamped indices. With radius 2, in[0] is counted
			// three times (i = -2, -1, 0), plus in[1] and in[2].
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, length) * step];
				// The unsigned shift keeps alpha in 0..255 even when its top bit sets the int's
				// sign.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Adding half before dividing rounds to nearest. With window 5 and sum 12,
				// (12+2)/5 gives 2.
				int half = window / 2;
				out[start + i * step] = (((a + half) / window) << 24) | (((r + half) / window) << 16)
						| (((g + half) / window) << 8) | ((b + half) / window);
				// The window slides one step: it drops the clamped pixel at i-radius and adds the
				// clamped one at i+radius+1, so each output costs constant work whatever the
				// radius.
				int leaving = in[start + clamp(i - radius, length) * step];
				int entering = in[start + clamp(i + radius + 1, length) * step];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
				g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
				b += (entering & 0xff) - (leaving & 0xff);
			}
		}
	}

	/**
	 * (p + 2 centre + q) / 4 in each channel, rounded.
	 */
	private static int mix(int p, int centre, int q) {
		// Adding 2 before the shift by 2 rounds the division by 4. For 0, 255, 255 this gives
		// (0+510+255+2)>>2 = 191. The largest sum, 1022, still gives at most 255.
		int a = ((p >>> 24) + 2 * (centre >>> 24) + (q >>> 24) + 2) >> 2;
		int r = (((p >> 16) & 0xff) + 2 * ((centre >> 16) & 0xff) + ((q >> 16) & 0xff) + 2) >> 2;
		int g = (((p >> 8) & 0xff) + 2 * ((centre >> 8) & 0xff) + ((q >> 8) & 0xff) + 2) >> 2;
		int b = ((p & 0xff) + 2 * (centre & 0xff) + (q & 0xff) + 2) >> 2;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Pins an index into 0..length-1; length must be at least 1.
	 */
	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
