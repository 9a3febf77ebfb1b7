package com.example.pipcamera.filters;

public class SharpenFilter extends ConvolveFilter {

	/**
	 * 3x3 kernel in row-major order: centre 1.8, the four edge neighbours -0.4, corners 0.
	 */
	private static float[] sharpenMatrix = { 0.0f, -0.4f, 0.0f, -0.4f, 1.8f,
			-0.4f, 0.0f, -0.4f, 0.0f, };

	public SharpenFilter() {
		super(sharpenMatrix);
	}

	public String toString() {
		return "Blur/Sharpen";
	}
}
