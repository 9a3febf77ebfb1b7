/*
 * Holds one value in a public field: a resource id for a frame mask drawable.
 */
package com.example.pipcamera;

/**
 * The mask drawable that cuts the photo to a frame's shape.
 */
public class FrameItem {
	public int frame_mask;
}
