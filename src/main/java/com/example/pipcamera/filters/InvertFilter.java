/*
 * Inverts each colour channel and keeps alpha, so 0xFF102030 becomes 0xFFEFDFCF.
 */
package com.example.pipcamera.filters;

public class InvertFilter extends PointFilter {

	public InvertFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		int a = rgb & 0xff000000;
		return a | (~rgb) & 0x00ffffff;
	}

	public String toString() {
		return "Colors/Invert";
	}

}
