/*
 * Shifts the hue of each pixel by the degree given to the constructor. The pixel is split into
 * luma Y and the differences R-Y and B-Y. That difference pair is rotated by the angle, using sine
 * and cosine scaled by 256, and G-Y is rebuilt from the rotated pair. Y is added back and each
 * channel is clamped to 0..255. The output is always fully opaque.
 */
package com.example.pipcamera.filters;

public class TintImageFilter extends PointFilter {
	int RY;
	int GY;
	int BY;
	int S;
	int C;
	int BYY;
	int Y;
	int RYY;
	int GYY;
	int R;
	int G;
	int B;
	double PI = 3.14159, HALF_CIRCLE_DEGREE = 180, RANGE = 256;
	double angle;

	public TintImageFilter(int tintDegree) {

		canFilterIndexColorModel = true;
		angle = (PI * tintDegree) / HALF_CIRCLE_DEGREE;

		// Sine and cosine are scaled by 256 and truncated so each pixel is rotated with integer
		// math. At 90 degrees S is 256 and C truncates to 0.
		S = (int) (RANGE * Math.sin(angle));
		C = (int) (RANGE * Math.cos(angle));

	}

	public int filterRGB(int x, int y, int rgb) {

		int red = (rgb >> 16) & 0xff;
		int green = (rgb >> 8) & 0xff;
		int blue = rgb & 0xff;
		// Y = 0.30R + 0.59G + .11B
		RY = (70 * red - 59 * green - 11 * blue) / 100;
		GY = (-30 * red + 41 * green - 11 * blue) / 100;
		BY = (-30 * red - 59 * green + 89 * blue) / 100;
		Y = (30 * red + 59 * green + 11 * blue) / 100;
		// rotate the color difference components by the tint angle
		RYY = (S * BY + C * RY) / 256;
		BYY = (C * BY - S * RY) / 256;
		// Rebuilds G-Y from the luma weights: G-Y = -(0.30/0.59)(R-Y) - (0.11/0.59)(B-Y), about
		// -0.51 and -0.19.
		GYY = (-51 * RYY - 19 * BYY) / 100;
		R = Y + RYY;
		R = (R < 0) ? 0 : ((R > 255) ? 255 : R);
		G = Y + GYY;
		G = (G < 0) ? 0 : ((G > 255) ? 255 : G);
		B = Y + BYY;
		B = (B < 0) ? 0 : ((B > 255) ? 255 : B);
		// The alpha of the input is dropped and forced to 0xff.
		return 0xff000000 | (R << 16) | (G << 8) | B;
	}
}
