/*
 * Holds a bitmap in a static field for RsScreen to display; its own screen only shows the
 * image_editor layout.
 */
package com.rentavo.grid.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.rentavo.grid.collage.R;

public class ResultScreen extends Activity {
	static Bitmap image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_editor);
	}
}
