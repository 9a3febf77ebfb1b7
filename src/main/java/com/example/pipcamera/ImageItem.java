/*
 * Plain record of a rectangle and a frame drawable id, with size getters derived from the edges.
 */
package com.example.pipcamera;

/**
 * The photo's place in a frame (left, top, right, bottom) and the frame drawable drawn over it.
 */
public class ImageItem {
	public int left, top, right, bottom, width, height, frame;

	/**
	 * Width and height are worked out from the edges on each call, as in EffectItem, which also
	 * brings the public fields up to date.
	 */
	public int getWidth() {
		// Example: left 10 and right 110 give a width of 100; if the edges are reversed the width
		// is negative.
		width = right - left;
		return width;
	}

	public int getHeight() {
		height = bottom - top;
		return height;
	}
}
