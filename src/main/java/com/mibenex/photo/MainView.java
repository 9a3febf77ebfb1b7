/*
 * Draws the Image through fitMatrix, which ImagePaintView also uses for drawing and for mapping
 * touches. It renders the whole-picture blurs in plain int pixel arrays and then writes them back
 * into image.image. Both blurs read their strengths from the hosting MainViewScreen, so getContext
 * must return that activity. blurredImage is shared state: createBlurredImage fills it from the
 * original picture, and showSmartBlur reuses it unless it is asked for a new layer.
 */
package com.mibenex.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * Shows the picture fitted into the view, and renders the blurs that act on the whole picture
 * (radial and smart). Their results are written into image.image itself, so every holder of that
 * bitmap sees them. The strengths are the screen's radialBlurValue and smartBlurValue.
 */
public class MainView extends View {

	Image image;
	/**
	 * The normal blur of the photo; smart blur mixes it in.
	 */
	Bitmap blurredImage;
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MainView(Context context, Image image) {
		super(context);
		this.image = image;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(image.image, fitMatrix(image, getWidth(), getHeight()), paint);
	}

	/**
	 * Scales the picture to fit a view of this size, keeps its proportions and centres it, then
	 * moves it by the image's x and y.
	 */
	static Matrix fitMatrix(Image image, int width, int height) {
		// Example: a 400x200 picture in a 200x200 view gets scale 0.5, becomes 200x100 and is
		// moved down by (200 - 100) / 2 = 50, plus image.y.
		float scale = fitScale(image.image, width, height);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - image.image.getWidth() * scale) / 2 + image.x,
				(height - image.image.getHeight() * scale) / 2 + image.y);
		return matrix;
	}

	static float fitScale(Bitmap bitmap, int width, int height) {
		// The smaller ratio wins so that both sides fit; multiplying by 1f forces float division.
		return Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
	}

	/**
	 * Makes the normal blur of the photo at this value (0..250).
	 */
	void createBlurredImage(int value) {
		blurredImage = ImagePaintView.normalBlur(image.originalImage, value);
	}

	/**
	 * Zoom blur towards the picture's centre: each pixel becomes the mean of 16 samples on the
	 * line to the centre, reaching value / 720 of the way (value 0..360, so at most half way). The
	 * centre stays sharp. It keeps no layer between calls, so a new type choice (newLayer true)
	 * and a new value render alike.
	 */
	void showRadialBlur(Bitmap src, boolean newLayer) {
		int value = ((MainViewScreen) getContext()).radialBlurValue;
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
		float reach = value / 720f;
		int samples = 16;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = 0; k < samples; k++) {
					// k = 0 samples the pixel itself and k = 15 reaches the full fraction. Every
					// sample lies between the pixel and the centre, so indices stay in range.
					// Example: value 360, x = 0, w = 200 gives a last sample at round(0 + 99.5 *
					// 0.5) = 50.
					float t = reach * k / (samples - 1);
					int sx = Math.round(x + (cx - x) * t);
					int sy = Math.round(y + (cy - y) * t);
					int p = in[sy * w + sx];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				// Channel sums stay at most 16 * 255, and integer division drops each mean's
				// fraction.
				out[y * w + x] = ((a / samples) << 24) | ((r / samples) << 16) | ((g / samples) << 8) | (b / samples);
			}
		}
		// image.image must be mutable and at least w by h, or setPixels throws.
		image.image.setPixels(out, 0, w, 0, 0, w, h);
		invalidate();
	}

	/**
	 * Blurs only where the picture is smooth: a pixel takes its normal-blur value where that
	 * differs from it by no more than the threshold (value 0..150) in every channel, and stays
	 * sharp at edges. The blurred layer, at the normal blur's strength, is made anew when the
	 * type is chosen (newLayer true) and reused when only the threshold changes.
	 */
	void showSmartBlur(Bitmap src, boolean newLayer) {
		MainViewScreen screen = (MainViewScreen) getContext();
		if (newLayer || blurredImage == null) {
			blurredImage = ImagePaintView.normalBlur(src, screen.simpleBlurValue);
		}
		int threshold = screen.smartBlurValue;
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		int[] blurred = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		// blurredImage must be at least src's size, or getPixels throws.
		blurredImage.getPixels(blurred, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i], q = blurred[i];
			// diff is the largest RGB gap, with alpha ignored. Example: p = (100, 120, 130) and q
			// = (110, 118, 125) give gaps 10, 2 and 5, so diff is 10, and any threshold of 10 or
			// more replaces p with q.
			int diff = Math.max(Math.abs(((p >> 16) & 0xff) - ((q >> 16) & 0xff)),
					Math.max(Math.abs(((p >> 8) & 0xff) - ((q >> 8) & 0xff)), Math.abs((p & 0xff) - (q & 0xff))));
			if (diff <= threshold) {
				pixels[i] = q;
			}
		}
		image.image.setPixels(pixels, 0, w, 0, 0, w, h);
		invalidate();
	}
}
