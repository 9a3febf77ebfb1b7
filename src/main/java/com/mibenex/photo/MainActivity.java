package com.mibenex.photo;

import android.graphics.Bitmap;

/**
 * Holds the finished picture that ResultScreen shows. ResultScreen recycles it and sets it back
 * to null when it closes.
 */
public class MainActivity {

	public static Bitmap image;
}
