/*
 * Shows a scrollable gallery of background images with a large preview of the current one, and
 * lets the user pick one by flinging the gallery or tapping the left and right arrows. onCreate
 * builds the drawable list first, then wires the views. Every selection change, whether from the
 * gallery or an arrow, ends in onItemSelected, which updates selectedImagePosition, the arrow
 * icons, the thumbnail borders and the preview. The done button copies selectedImagePosition into
 * the static BACKGROUND_THEME and closes with RESULT_OK and an intent that carries no extras.
 */
package com.rentavo.grid.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rentavo.grid.collage.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeGalleryActivity extends Activity {
	

	private Gallery gallery;
	private ImageView leftArrowImageView, rightArrowImageView, selectedImageView;
	/**
	 * Public and static, so one value is shared across instances; it holds a position in the
	 * drawables list, not the number in a resource name. It starts at 10 and changes only when the
	 * done button is pressed.
	 */
	public static int BACKGROUND_THEME = 10;
	/**
	 * Index into drawables; set from pos by onItemSelected and moved by the arrow handlers before
	 * they move the gallery.
	 */
	private int selectedImagePosition = 0;
	private GalleryImageAdapter galImageAdapter;
	/**
	 * Filled once by getDrawablesList and read by the adapter, the arrow bounds and the preview;
	 * its size sets the valid index range.
	 */
	private List<Drawable> drawables;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgallery);

		// Must run before setupUI, which reads drawables.size() and hands the list to the adapter;
		// in the other order the list would still be null there.
		getDrawablesList();
		setupUI();
		
		ImageButton done=(ImageButton)findViewById(R.id.select);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				click_done();
			}
		});
	}
	
	void click_done()
	{
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		finish();
		// finish() only asks the activity to close, so this assignment still runs. The choice is
		// passed on only through this static field, not through the result intent.
		BACKGROUND_THEME = selectedImagePosition;
	}

	private void setupUI() {
		selectedImageView = (ImageView) findViewById(R.id.selected_imageview);
		leftArrowImageView = (ImageView) findViewById(R.id.left_arrow_imageview);
		rightArrowImageView = (ImageView) findViewById(R.id.right_arrow_imageview);
		gallery = (Gallery) findViewById(R.id.gallery);

		leftArrowImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// Clamped at 0: a tap on the first image reselects it instead of moving to -1.
				if (selectedImagePosition > 0)
					selectedImagePosition--;
				// The move goes through the gallery so its selection listener redraws the arrows,
				// borders and preview; that listener sets the field again from pos.
				gallery.setSelection(selectedImagePosition, false);
			}
		});

		rightArrowImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				
				// With the 68 listed images the index stops at 67.
				if (selectedImagePosition < drawables.size() - 1)
					selectedImagePosition++;
				gallery.setSelection(selectedImagePosition, false);
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				selectedImagePosition = pos;

				// Inside the range both arrows show as enabled; at 0 only the left one is switched
				// to disabled, and at the last index only the right one.
				if (selectedImagePosition > 0
						&& selectedImagePosition < drawables.size() - 1) {
					leftArrowImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.arrowback));
					rightArrowImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.arrownext));

				} else if (selectedImagePosition == 0) {
					leftArrowImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.arrowbackdisabled));
				} else if (selectedImagePosition == drawables.size() - 1) {
					rightArrowImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.arrownextdisabled));
				}

				changeBorderForSelectedImage(selectedImagePosition);
				setSelectedImage(selectedImagePosition);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The adapter gets the same list object, so its positions match the indexes used by the
		// arrows and the preview.
		galImageAdapter = new GalleryImageAdapter(this,  drawables);
		gallery.setAdapter(galImageAdapter);

		// Guards an empty list; otherwise the gallery opens on position 0, which also fires
		// onItemSelected and draws the first preview.
		if (drawables.size() > 0)
			gallery.setSelection(selectedImagePosition, false);

		// With one image, position 0 takes the "== 0" branch only, so the right arrow would stay
		// enabled without this.
		if (drawables.size() == 1) {
			rightArrowImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.arrownextdisabled));
		}
	}

	private void changeBorderForSelectedImage(int selectedItemPos) {

		// Only views currently attached to the gallery are counted, so only on-screen thumbnails
		// get their border reset; each must be an ImageView or the cast fails.
		int count = gallery.getChildCount();
		ImageView childView;
		for (int i = 0; i < count; i++) {
			childView = (ImageView) gallery.getChildAt(i);
			childView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_border));
			childView.setPadding(3, 3, 3, 3);
			
		}
		// After every visible thumbnail gets the plain border, the selected one is drawn over with
		// the highlighted border, with the same 3-pixel padding so sizes stay equal.
		childView =(ImageView) gallery.getSelectedView();
		childView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_image_border));
		childView.setPadding(3, 3, 3, 3);

	}

	/**
	 * Loads every background up front in display order; a list position need not match the
	 * resource number, e.g. position 14 is background_16, because some numbers are absent and a
	 * few are out of order.
	 */
	private void getDrawablesList() {
		drawables = new ArrayList<Drawable>();
		drawables.add(getResources().getDrawable(R.drawable.background_1));
		drawables.add(getResources().getDrawable(R.drawable.background_2));
		drawables.add(getResources().getDrawable(R.drawable.background_3));
		drawables.add(getResources().getDrawable(R.drawable.background_4));
		drawables.add(getResources().getDrawable(R.drawable.background_5));
		drawables.add(getResources().getDrawable(R.drawable.background_6));
		drawables.add(getResources().getDrawable(R.drawable.background_7));
		drawables.add(getResources().getDrawable(R.drawable.background_8));
		drawables.add(getResources().getDrawable(R.drawable.background_9));
		drawables.add(getResources().getDrawable(R.drawable.background_10));
		drawables.add(getResources().getDrawable(R.drawable.background_11));
		drawables.add(getResources().getDrawable(R.drawable.background_12));
		drawables.add(getResources().getDrawable(R.drawable.background_13));
		drawables.add(getResources().getDrawable(R.drawable.background_14));
		drawables.add(getResources().getDrawable(R.drawable.background_16));
		drawables.add(getResources().getDrawable(R.drawable.background_17));
		drawables.add(getResources().getDrawable(R.drawable.background_18));
		drawables.add(getResources().getDrawable(R.drawable.background_19));
		drawables.add(getResources().getDrawable(R.drawable.background_20));
		drawables.add(getResources().getDrawable(R.drawable.background_21));
		drawables.add(getResources().getDrawable(R.drawable.background_22));
		drawables.add(getResources().getDrawable(R.drawable.background_23));
		drawables.add(getResources().getDrawable(R.drawable.background_24));
		drawables.add(getResources().getDrawable(R.drawable.background_25));
		drawables.add(getResources().getDrawable(R.drawable.background_26));
		drawables.add(getResources().getDrawable(R.drawable.background_27));
		drawables.add(getResources().getDrawable(R.drawable.background_28));
		drawables.add(getResources().getDrawable(R.drawable.background_29));
		drawables.add(getResources().getDrawable(R.drawable.background_30));
		drawables.add(getResources().getDrawable(R.drawable.background_31));
		drawables.add(getResources().getDrawable(R.drawable.background_32));
		drawables.add(getResources().getDrawable(R.drawable.background_33));
		drawables.add(getResources().getDrawable(R.drawable.background_34));
		drawables.add(getResources().getDrawable(R.drawable.background_35));
		drawables.add(getResources().getDrawable(R.drawable.background_36));
		drawables.add(getResources().getDrawable(R.drawable.background_37));		
		drawables.add(getResources().getDrawable(R.drawable.background_38));
		drawables.add(getResources().getDrawable(R.drawable.background_39));
		drawables.add(getResources().getDrawable(R.drawable.background_40));
		drawables.add(getResources().getDrawable(R.drawable.background_41));
		drawables.add(getResources().getDrawable(R.drawable.background_42));
		drawables.add(getResources().getDrawable(R.drawable.background_43));
		drawables.add(getResources().getDrawable(R.drawable.background_46));
		drawables.add(getResources().getDrawable(R.drawable.background_45));
		drawables.add(getResources().getDrawable(R.drawable.background_48));
		drawables.add(getResources().getDrawable(R.drawable.background_49));
		drawables.add(getResources().getDrawable(R.drawable.background_50));
		drawables.add(getResources().getDrawable(R.drawable.background_51));
		drawables.add(getResources().getDrawable(R.drawable.background_52));
		drawables.add(getResources().getDrawable(R.drawable.background_53));
		drawables.add(getResources().getDrawable(R.drawable.background_54));
		drawables.add(getResources().getDrawable(R.drawable.background_58));
		drawables.add(getResources().getDrawable(R.drawable.background_56));
		drawables.add(getResources().getDrawable(R.drawable.background_59));
		drawables.add(getResources().getDrawable(R.drawable.background_60));
		drawables.add(getResources().getDrawable(R.drawable.background_61));
		drawables.add(getResources().getDrawable(R.drawable.background_62));
		drawables.add(getResources().getDrawable(R.drawable.background_63));
		drawables.add(getResources().getDrawable(R.drawable.background_64));
		drawables.add(getResources().getDrawable(R.drawable.background_65));
		drawables.add(getResources().getDrawable(R.drawable.background_66));
		drawables.add(getResources().getDrawable(R.drawable.background_67));
		drawables.add(getResources().getDrawable(R.drawable.background_68));
		drawables.add(getResources().getDrawable(R.drawable.background_69));
		drawables.add(getResources().getDrawable(R.drawable.background_70));
		drawables.add(getResources().getDrawable(R.drawable.background_71));
		drawables.add(getResources().getDrawable(R.drawable.background_72));
		drawables.add(getResources().getDrawable(R.drawable.background_73));
	}

	

	private void setSelectedImage(int selectedImagePosition) {

		// Every listed drawable must be a BitmapDrawable for this cast; any other type throws
		// ClassCastException here.
		BitmapDrawable bd = (BitmapDrawable) drawables.get(selectedImagePosition);
		// createScaledBitmap takes width then height. For a drawable 100 wide and 200 high, the
		// result is 90 wide and 140 high. FIT_XY then stretches it to the view.
		Bitmap b = Bitmap.createScaledBitmap(bd.getBitmap(), (int) (bd.getIntrinsicWidth()*0.9), (int) (bd.getIntrinsicHeight()*0.7), false);
		// A new scaled bitmap is made on each selection, with filtering off, so scaling uses
		// nearest-neighbour sampling.
		selectedImageView.setImageBitmap(b);
		selectedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		

	}



}
