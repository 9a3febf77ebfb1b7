/*
 * Shows a grid of mask thumbnails and lets the user pick one as the collage frame. The MaskItem
 * list can arrive through setMaskItemArrayList before or after the view exists: onCreate keeps an
 * earlier list, and a later one is pushed into the live adapter. Tapping a cell writes its
 * position into the static frame field and finishes the host activity with RESULT_OK, so the
 * caller reads the choice from that field.
 */
package com.rentavo.grid.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class ShapeCollageFragment extends Fragment {

	public static Integer frame = R.layout.frame40;
	int width;
	int colwidth, padwidth;
	Context context;

	Integer[] collageIDs;
	Integer[] collageID2 = {};
	Integer[] layoutIDs;
	Integer[] imageIDs;
	MaskThumbAdapter maskThumbAdapter;
	ArrayList<MaskItem> maskItemArrayList;

	int mCurrentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		width = getResources().getDisplayMetrics().widthPixels;
		colwidth = width / 6;
		// E.g. a 1080 px wide screen gives columns of 180 and padding of 15.
		padwidth = colwidth / 12;
		// A list handed over before the fragment was added is kept.
		if (maskItemArrayList == null)
			maskItemArrayList = new ArrayList<MaskItem>();
		Log.d("pic", "screen size is:" + width + "\n colum width:" + colwidth
				+ "\n padding Width: " + padwidth);

		// Needs an arguments bundle; a missing current_page key yields 0.
		mCurrentPage = getArguments().getInt("current_page", 0);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;

	}

	public void setMaskItemArrayList(ArrayList<MaskItem> mMaskItemArrayList) {
		// Copies the incoming list, then empties the caller's list, so the caller's list no longer
		// holds these items.
		this.maskItemArrayList = new ArrayList<MaskItem>(mMaskItemArrayList);
		mMaskItemArrayList.clear();
		// The grid's adapter, once built, shows the new list.
		if (maskThumbAdapter != null) {
			maskThumbAdapter.maskItemArrayList = this.maskItemArrayList;
			maskThumbAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.myfragment_layout, container, false);
		// Uses the context stored in onAttach, which the fragment lifecycle runs before
		// onCreateView.
		maskThumbAdapter = new MaskThumbAdapter(context, maskItemArrayList);
		GridView collage_grid_view = (GridView) v.findViewById(R.id.gridview);
		collage_grid_view.setAdapter(maskThumbAdapter);
		collage_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ShapeCollageFragment.frame = position;
				Log.d("check", "selected frame: " + position);
				// The result intent carries no extras; the selection travels only through the
				// static frame field.
				Intent returnIntent = new Intent();
				getActivity().setResult(Activity.RESULT_OK, returnIntent);
				getActivity().finish();
			}

		});
		return v;
	}

	public ShapeCollageFragment getInstance() {
		return this;
	}
}
