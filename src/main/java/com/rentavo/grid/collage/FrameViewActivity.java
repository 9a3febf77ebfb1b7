package com.rentavo.grid.collage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Hosts the frame pages in a pager with an indicator, and collects thumbnails loaded by
 * LoadMaskThumbAysnc.
 */
public class FrameViewActivity extends FragmentActivity implements LoadItemCallback {

	FrameFragmentAdapter pagerAdapter;
	MaskThumbAdapter maskThumbAdapter;
	ArrayList<MaskItem> maskItemArrayList;
	int position=0, count;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_view);
		maskItemArrayList = new ArrayList<>();
		// Loads on the thread pool; results arrive through onItemLoaded.
		new LoadMaskThumbAysnc(this, this, "collage").executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		ViewPager shapecollage_pager = (ViewPager) findViewById(R.id.shapecollage);
		FragmentManager fm = getSupportFragmentManager();
		pagerAdapter = new FrameFragmentAdapter(fm);
		pager.setAdapter(pagerAdapter);
		// Each pager has its own adapter: an adapter tells only the last pager given it of changes.
		shapecollage_pager.setAdapter(new FrameFragmentAdapter(fm));
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onItemLoaded(MaskItem maskItem, String type) {
		maskItemArrayList.add(maskItem);
		count++;
		// Each quarter of LoadMaskThumbAysnc.length (integer division: 40 gives 10) goes to the
		// next page, and the count starts over for the next batch.
		if(count==LoadMaskThumbAysnc.length/4){
			count = 0;
			FrameFragment fragment = (FrameFragment) getSupportFragmentManager()
					.findFragmentByTag(
							"android:switcher:" + R.id.pager + ":"
									+ pagerAdapter.getItemId(position));
			if (fragment == null) {
				fragment = new FrameFragment();
			}
			// This call clears maskItemArrayList after copying it, so collecting starts over
			// empty.
			fragment.setMaskItemArrayList(maskItemArrayList);
			pagerAdapter.notifyDataSetChanged();
			position++;
		}
		
		
	}

	@Override
	public void onDetailLoaded(Mask object) {
		
	}

	@Override
	public void onLoadingDoneCallback() {
		
	}
	
}
