/*
 * Image editor screen whose five effect buttons each reveal one matching option panel.
 * initialiseRes looks up the buttons and the gradient spinner in the image_editor layout and
 * attaches the shared listeners. The click listener sends every one of the five button IDs to
 * setOptionVisibility, which hides all panels and then shows the panel for that button.
 */
package com.rentavo.grid.img;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.rentavo.grid.collage.R;

public class IPActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_editor);
		// Must run after setContentView, since findViewById finds nothing before the layout is
		// set.
		initialiseRes();

	}

	void initialiseRes() {
		Button bloombtn = (Button) findViewById(R.id.bloombtn);
		Button curvaturebtn = (Button) findViewById(R.id.curvaturebtn);
		Button oldctremulationbtn = (Button) findViewById(R.id.oldctremulationbtn);
		Button vignettingbtn = (Button) findViewById(R.id.vignettingbtn);
		Button zoombtn = (Button) findViewById(R.id.zoombtn);

		Spinner gradient_spinner = (Spinner) findViewById(R.id.gradientlist);

		// All five buttons share one listener, which tells them apart by view ID.
		bloombtn.setOnClickListener(clickListener);
		curvaturebtn.setOnClickListener(clickListener);
		oldctremulationbtn.setOnClickListener(clickListener);
		vignettingbtn.setOnClickListener(clickListener);
		zoombtn.setOnClickListener(clickListener);
		gradient_spinner.setOnItemSelectedListener(itemSelecteedListener);

	}

	AdapterView.OnItemSelectedListener itemSelecteedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			// Every branch makes the same call; an ID outside these five is ignored and leaves the
			// panels unchanged.
			if (i == R.id.bloombtn) {
				setOptionVisibility(v);
			} else if (i == R.id.curvaturebtn) {
				setOptionVisibility(v);
			} else if (i == R.id.oldctremulationbtn) {
				setOptionVisibility(v);
			} else if (i == R.id.vignettingbtn) {
				setOptionVisibility(v);
			} else if (i == R.id.zoombtn) {
				setOptionVisibility(v);
			}
		}
	};

	// Hides all option panels, then shows the one matching the pressed button
	void setOptionVisibility(View v) {

		LinearLayout bloomlayoutLayout = (LinearLayout) findViewById(R.id.bloom_layout);
		LinearLayout curvatureLayout = (LinearLayout) findViewById(R.id.curvature_layout);
		LinearLayout ctremulationLayout = (LinearLayout) findViewById(R.id.ctremulation_layout);
		LinearLayout vigneLayout = (LinearLayout) findViewById(R.id.vignetting_layout);
		LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoom_layout);

		// INVISIBLE rather than GONE keeps each hidden panel's space in the layout, so switching
		// panels does not shift surrounding views.
		bloomlayoutLayout.setVisibility(View.INVISIBLE);
		curvatureLayout.setVisibility(View.INVISIBLE);
		ctremulationLayout.setVisibility(View.INVISIBLE);
		vigneLayout.setVisibility(View.INVISIBLE);
		zoomLayout.setVisibility(View.INVISIBLE);

		// The pressed button's ID picks the single panel to reveal; an unrecognised ID leaves all
		// five hidden.
		int i = v.getId();
		if (i == R.id.bloombtn) {
			bloomlayoutLayout.setVisibility(View.VISIBLE);
		} else if (i == R.id.curvaturebtn) {
			curvatureLayout.setVisibility(View.VISIBLE);
		} else if (i == R.id.oldctremulationbtn) {
			ctremulationLayout.setVisibility(View.VISIBLE);
		} else if (i == R.id.vignettingbtn) {
			vigneLayout.setVisibility(View.VISIBLE);
		} else if (i == R.id.zoombtn) {
			zoomLayout.setVisibility(View.VISIBLE);
		}
	}

}
