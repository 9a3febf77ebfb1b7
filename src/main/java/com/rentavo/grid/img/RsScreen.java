/*
 * Displays the bitmap in ResultScreen.image through an ImageView built in code; if no bitmap is
 * set, it logs that and shows an empty view.
 */
package com.rentavo.grid.img;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

public class RsScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = new ImageView(this);
		if(ResultScreen.image != null)
			iv.setImageBitmap(ResultScreen.image);
		else
			Log.d("check", "bitmap is null");
		setContentView(iv);
	}
}
