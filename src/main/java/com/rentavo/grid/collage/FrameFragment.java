/*
 * A fragment that shows one page of collage frame thumbnails in a grid and returns the chosen
 * frame to its activity. The "current_page" argument, from 1 to 4, picks which pair of layout and
 * drawable arrays the page uses. Tapping a thumbnail stores the matching layout id in the static
 * frame field, sets RESULT_OK and finishes the activity. The grid cell size comes from the screen
 * width in onCreate.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public class FrameFragment extends Fragment {
	/**
	 * Static, so the last chosen layout outlives this fragment and the activity it finishes; it
	 * starts as frame40.
	 */
	public static Integer frame = R.layout.frame40;
	Context context;
	int width, colwidth, padwidth;
	Integer layoutIDs[];
	Integer imageIDs[];
	ArrayList<MaskItem> maskItemArrayList;
	MaskThumbAdapter maskThumbAdapter;

	/**
	 * Each layout array is paired by index with the drawable array of the same number: the grid
	 * shows imageIDs[i] and a tap selects layoutIDs[i]. The two arrays in each pair must keep the
	 * same length and order (18, 18, 18 and 13 entries).
	 */
	Integer []layoutIDs1 = {R.layout.frame20,R.layout.frame21,R.layout.frame22,R.layout.frame23,R.layout.frame24,R.layout.frame25,R.layout.frame30,R.layout.frame31,R.layout.frame32,R.layout.frame33,R.layout.frame34,R.layout.frame35,R.layout.frame36,R.layout.frame37,R.layout.frame40,R.layout.frame41,
		R.layout.frame42,R.layout.frame43};

	Integer []layoutIDs2 = { R.layout.frame44,R.layout.frame45,R.layout.frame46,R.layout.frame47,R.layout.frame48,R.layout.frame49,R.layout.frame50,R.layout.frame51,R.layout.frame52,R.layout.frame53,R.layout.frame54,R.layout.frame55,
		R.layout.frame56,R.layout.frame57,R.layout.frame58,R.layout.frame59,R.layout.frame60,R.layout.frame61};

	Integer []layoutIDs3 = {R.layout.frame62,R.layout.frame63,R.layout.frame64,R.layout.frame65,R.layout.frame66,R.layout.frame67,R.layout.frame68,R.layout.frame69,R.layout.frame400,R.layout.frame401,
		R.layout.frame402,R.layout.frame403,R.layout.frame404,R.layout.frame405,R.layout.frame406,R.layout.frame500,R.layout.frame501,R.layout.frame502};
	
	Integer []layoutIDs4 = {R.layout.frame503,R.layout.frame504,R.layout.frame505,R.layout.frame506,R.layout.frame507,R.layout.frame600,R.layout.frame601,R.layout.frame602,R.layout.frame603,
		R.layout.frame604,R.layout.frame605,R.layout.frame606,R.layout.frame607};


	Integer []imageIDs1 = { R.drawable.frame20, R.drawable.frame21, R.drawable.frame22,
			R.drawable.frame23, R.drawable.frame24, R.drawable.frame25,
			R.drawable.frame30,R.drawable.frame31, R.drawable.frame32, R.drawable.frame33, 
			R.drawable.frame34, R.drawable.frame35, R.drawable.frame36, R.drawable.frame37, 
			R.drawable.frame40, R.drawable.frame41, R.drawable.frame42, R.drawable.frame43
	};
	
	Integer []imageIDs2 = { R.drawable.frame44, R.drawable.frame45, R.drawable.frame46, 
			R.drawable.frame47, R.drawable.frame48, R.drawable.frame49, R.drawable.frame50, R.drawable.frame51, 
			R.drawable.frame52, R.drawable.frame53, R.drawable.frame54, R.drawable.frame55, R.drawable.frame56,
			R.drawable.frame57, R.drawable.frame58, R.drawable.frame59, R.drawable.frame60, R.drawable.frame61
	};
	
	Integer []imageIDs3 = { R.drawable.frame62, R.drawable.frame63, R.drawable.frame64, R.drawable.frame65,
			R.drawable.frame66, R.drawable.frame67, R.drawable.frame68, R.drawable.frame69, R.drawable.frame400,
			R.drawable.frame401, R.drawable.frame402, R.drawable.frame403, R.drawable.frame404, R.drawable.frame405, 
			R.drawable.frame406, R.drawable.frame500, R.drawable.frame501, R.drawable.frame502
	};
	
	Integer []imageIDs4 = { R.drawable.frame503, R.drawable.frame504, R.drawable.frame505, R.drawable.frame506,
			R.drawable.frame507, R.drawable.frame600, R.drawable.frame601, R.drawable.frame602, R.drawable.frame603,
			R.drawable.frame604, R.drawable.frame605, R.drawable.frame606, R.drawable.frame607
	 };

	Integer[] collageID2 = {};
	Integer[] collageIDs;
	int mCurrentPage;

	public FrameFragment() {

	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Six columns across the screen, each padded by a twelfth of its width, e.g. 1080 pixels
		// give 180-pixel columns with 15 pixels of padding.
		width = getResources().getDisplayMetrics().widthPixels;
		colwidth = width/6;
		padwidth = colwidth/12;
		maskItemArrayList = new ArrayList<>();
		Log.d("pic", "screen size is:"+width+"\n colum width:"+colwidth+"\n padding Width: "+padwidth);
		// The arguments must be set before creation. Any page number other than 1 to 4 leaves
		// layoutIDs and imageIDs null.
		mCurrentPage = getArguments().getInt("current_page", 0);
		if(mCurrentPage==1){
			layoutIDs = layoutIDs1;
			imageIDs = imageIDs1;
		}
		if(mCurrentPage == 2){
			layoutIDs = layoutIDs2;
			imageIDs = imageIDs2;
		}
		if(mCurrentPage==3){
			layoutIDs = layoutIDs3;
			imageIDs = imageIDs3;
		}
		if(mCurrentPage==4){
			layoutIDs = layoutIDs4;
			imageIDs = imageIDs4;
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;

	}

	/**
	 * Copies the items and then empties the caller's list, so the caller can gather its next batch
	 * in the same list.
	 */
	public void setMaskItemArrayList(ArrayList<MaskItem> items){
		maskItemArrayList = new ArrayList<>(items);
		items.clear();
		if(maskThumbAdapter != null){
			maskThumbAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.myfragment_layout,
				container, false);
		GridView gridView = (GridView) v.findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter(getActivity(), layoutIDs));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Only the layout id goes back, through the static field; the result intent
				// carries no extras.
				frame = layoutIDs[position];
				Log.d("check","selected frame: "+position);
				Intent returnIntent = new Intent();
				getActivity().setResult(getActivity().RESULT_OK, returnIntent);
				getActivity().finish();
			}

		});

		return v;
	}


	/**
	 * Sets up the grid cells for this page; each position is both the item and its id.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;
		Integer layout_IDs[];
		public ImageAdapter(Context context, Integer layout_ID[]) {

			this.context = context;
			layout_IDs = layout_ID;
		}

		@Override
		public int getCount() {
			// Counts the fragment's layoutIDs, which is the same array passed to the constructor
			// in onCreateView.
			return layoutIDs.length;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = convertView;
			// Inflates a cell only when no recycled view is given; a recycled view is reused as it
			// is.
			if (view == null)
				view = inflater.inflate(R.layout.frame_grid_layout, parent, false);

			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			// Every cell becomes a square colwidth on each side, with padwidth padding on each
			// edge.
			imageView.getLayoutParams().height = colwidth;
			imageView.getLayoutParams().width = colwidth;
			imageView.setPadding(padwidth, padwidth, padwidth, padwidth);
			imageView.setImageResource(imageIDs[position]);
			System.gc();
			return view;
		}
	}
	public FrameFragment getInstance() {
		return this;
	}


}
