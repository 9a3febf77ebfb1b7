package com.rentavo.grid.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Touch hit-testing by colour: each path is drawn offscreen in its own colour, and the pixel under
 * a touch tells which path was hit.
 */
public class Region {

	ArrayList<Path> path;
	Bitmap regionBitmap;
	Canvas regionCanvas;
	String color[] = { "#FFCDD2", "#E57373", "#F44336", "#D32F2F",
			"#B71C1C", "#F8BBD0", "#F06292", "#E91E63", "#C2185B",
			"#FF80AB", "#F50057", "#C51162" };

	public Region(ArrayList<Path> path, int w, int h) {
		regionBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		regionCanvas = new Canvas(regionBitmap);
		int i = 0;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// Paint each path with its own colour so a touch can be mapped back to a path
		for (Path regionPath : path) {
			// The colour index advances even for null paths, so returned indices match list
			// positions. The list must hold no more than 12 paths.
			paint.setColor(Color.parseColor(color[i]));
			if (regionPath != null)
				regionCanvas.drawPath(regionPath, paint);
			i++;
		}
	}

	// Returns the index of the path under the point, or -1 if none
	public int getTouchRegion(float x, float y) {
		// x and y must lie inside the w by h bitmap. Unpainted pixels stay transparent, match no
		// colour and give -1.
		int regionColor = regionBitmap.getPixel((int) x, (int) y);
		int i = 0;
		for (i = 0; i < color.length; i++) {
			if (regionColor == Color.parseColor(color[i])) {
				return i;
			}
		}
		return -1;
	}

}
