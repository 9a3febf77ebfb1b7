/*
 * Saves a bitmap as a lossless PNG in a named folder under external storage, creating the folder
 * if needed, and reports success as a boolean. The constructor keeps nothing.
 */
package com.mibenex.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jallafen.ShareShot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the picture to be shared as external storage/<folder>/<name>.png, the file the share
 * dialog then hands to the chosen app.
 */
public class Sharing {

	public Sharing(Context context, ShareShot shareShot) {
	}

	/**
	 * Returns true when the PNG was written; a write error gives false.
	 */
	public boolean saveBitmapToSDCard(Bitmap bitmap, String folder, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, name + ".png"));
			// The quality 100 has no effect for PNG. compress itself returns false when encoding
			// fails.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path, including after a successful return.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
