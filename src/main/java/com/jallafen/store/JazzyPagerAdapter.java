/*
 * Adapts a list of RowItems to a JazzyViewPager by using RowItemAdapter's cell views as pages. A
 * DataSetObserver on that adapter passes its changes on to this pager adapter, and because
 * getItemPosition returns POSITION_NONE, the pager then destroys and rebuilds every page.
 */
package com.jallafen.store;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

/**
 * Pages of a "feature" row, one store item each. Every page is the cell RowItemAdapter builds
 * (thumbnail, name, Download / Apply button); when a download ends and that adapter is told of
 * it, the pages are built again so the button shows Apply.
 */
public class JazzyPagerAdapter extends PagerAdapter {
    ArrayList<RowItem> rowItemArrayList;
    RowItemAdapter rowItemAdapter;

    public JazzyPagerAdapter(JazzyViewPager jazzyViewPager, Context context, ArrayList<RowItem> rowItemArrayList, PIPZipFileDownloadedCallback pipZipFileDownloadedCallback) {
        this.rowItemArrayList = rowItemArrayList;
        // The inner adapter shares this same list, so both see the same items and the same count.
        rowItemAdapter = new RowItemAdapter(context, rowItemArrayList, pipZipFileDownloadedCallback);
        rowItemAdapter.no_of_columns = 1;
        rowItemAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return rowItemArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A null convertView makes a fresh cell every time, so no page view is shared between two
        // positions.
        View page = rowItemAdapter.getView(position, null, container);
        container.addView(page);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
