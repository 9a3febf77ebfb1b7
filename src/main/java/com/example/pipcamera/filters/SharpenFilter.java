package com.example.pipcamera.filters;

public class SharpenFilter extends ConvolveFilter {

	/**
	 * 3x3 kernel in row-major order: centre 2.6, the four edge neighbours -0.4, corners 0. The
	 * weights sum to 1, so flat areas keep their brightness.
	 */
	private static float[] sharpenMatrix = { 0.0f, -0.4f, 0.0f, -0.4f, 2.6f,
			-0.4f, 0.0f, -0.4f, 0.0f, };

	public SharpenFilter() {
		super(sharpenMatrix);
	}

	public String toString() {
		return "Blur/Sharpen";
	}
}
