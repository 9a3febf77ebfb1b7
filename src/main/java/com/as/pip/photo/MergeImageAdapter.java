/*
 * Supplies a grid of layout choices, one per drawable id, and applies the chosen one to the camera
 * screen. Each cell is fully opaque when its position is the selected one and faded otherwise. A
 * tap records the position in the static selected, redraws the cells, hides the category bar,
 * paints the grid overlay with that image and resizes the camera layout. It also stores a
 * per-layout count in the static shots, so both values outlive the adapter instance.
 */
package com.as.pip.photo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MergeImageAdapter extends BaseAdapter {
	Context context;
	int[] imageId;
	/**
	 * Static, so the highlighted choice survives recreating the adapter; position 0 is highlighted
	 * until a tap.
	 */
	public static int selected = 0;
	/**
	 * Static and reassigned by each constructor call.
	 */
	private static LayoutInflater inflater = null;
	RelativeLayout linearSurface;
	LinearLayout category;
	ImageView grid;
	/**
	 * Holds the count for the last tapped layout; the default of 2 matches the value set for
	 * position 0.
	 */
	public static int shots = 2;

	public MergeImageAdapter(CameraActivity activityCamera, int[] imageIds,
			RelativeLayout cameraLayout, LinearLayout category,
			ImageView grid) {
		this.context = activityCamera;
		imageId = imageIds;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.linearSurface = cameraLayout;
		this.category = category;
		this.grid = grid;
	}

	@Override
	public int getCount() {
		return imageId.length;

	}

	@Override
	public Object getItem(int position) {
		// Both the item and the id are the position itself; callers get no image id from these
		// methods.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call without reusing convertView, so the holder is only
		// a local wrapper for the image view.
		final Holder holder = new Holder();
		final View view;
		view = inflater.inflate(R.layout.custom, null);
		holder.img = (ImageView) view.findViewById(R.id.merge_image);
		holder.img.setImageResource(imageId[position]);

		if (position == selected)
			holder.img.setAlpha(255);
		else
			holder.img.setAlpha(100);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				selected = position;
				notifyDataSetChanged();
				category.setVisibility(View.GONE);
				grid.setBackgroundResource(imageId[position]);
				DisplayMetrics metrics = context.getResources()
						.getDisplayMetrics();
				int screenWidth = metrics.widthPixels;
				int screenHeight = metrics.heightPixels;
				// params is the same object that getLayoutParams returns, so the width and height
				// written below land in it, and setLayoutParams then applies them.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (linearSurface
						.getLayoutParams());
				Log.d("merge",
						"params" + linearSurface.getLayoutParams().width + " "
								+ linearSurface.getLayoutParams().height);
				Log.d("screen", "size" + screenWidth + " " + screenHeight);
				// Each position has a fixed size and count. With a 1080x1920 screen, position 1
				// gives 810x1920, position 3 gives 1080x540 and position 6 gives 945x1920. Counts
				// are 2 for positions 0, 1, 3 and 4; 3 for 2; 4 for 5; 6 for 6 and 7; and 9 for 8.
				// Any position above 8 leaves size and count as they were.
				switch (position) {

				case 0:
					linearSurface.getLayoutParams().width = screenWidth;
					linearSurface.getLayoutParams().height = screenHeight;
					linearSurface.setLayoutParams(params);
					shots = 2;
				
					break;
				case 1:
					linearSurface
					.getLayoutParams().width = (3 * screenWidth) / 4;
					linearSurface
					.getLayoutParams().height = screenHeight;
			linearSurface.setLayoutParams(params);
					shots = 2;
				
					break;
				case 2:
					linearSurface
							.getLayoutParams().width = (3 * screenWidth) / 4;
					linearSurface
							.getLayoutParams().height = screenHeight;
					linearSurface.setLayoutParams(params);
					// getWidth and getHeight still report the previous size here, because the new
					// params take effect on the next layout pass.
					Log.e("case 2",
							"width and height" + linearSurface.getWidth() + " "
									+ linearSurface.getHeight());
					shots = 3;
					
					break;
				case 3:
					linearSurface
							.getLayoutParams().width = (screenWidth);
					linearSurface
							.getLayoutParams().height = screenWidth / 2;
					linearSurface.setLayoutParams(params);
					Log.e("case 3",
							"width and height" + linearSurface.getWidth() + " "
									+ linearSurface.getHeight());
					shots = 2;
					
					break;
				case 4:
					linearSurface
							.getLayoutParams().width = screenWidth;
					linearSurface
							.getLayoutParams().height = screenWidth;
					linearSurface.setLayoutParams(params);
				
					shots = 2;
					
					break;
				case 5:
					linearSurface
							.getLayoutParams().width = screenWidth;
					linearSurface
							.getLayoutParams().height = screenWidth;
					linearSurface.setLayoutParams(params);
				
					shots = 4;
				
					break;
				case 6:
					linearSurface
							.getLayoutParams().width = (7 * screenWidth) / 8;
					linearSurface
							.getLayoutParams().height = screenHeight;
					linearSurface.setLayoutParams(params);
			
					shots = 6;
					
					break;
				case 7:
					linearSurface
							.getLayoutParams().width = (screenWidth);
					linearSurface
							.getLayoutParams().height = screenWidth;
					linearSurface.setLayoutParams(params);
					shots = 6;
				
					break;
				case 8:
					linearSurface
							.getLayoutParams().width = (screenWidth);
					linearSurface
							.getLayoutParams().height = screenWidth;
					linearSurface.setLayoutParams(params);
					shots = 9;
					
					break;
				}
			}

		});
		Log.d("Merge", "MergeAdapter " + imageId.length);
		return view;
	}

	public class Holder {
		ImageView img;

	}
}
