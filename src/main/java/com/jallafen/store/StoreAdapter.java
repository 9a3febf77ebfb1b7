/*
 * Supplies list rows for store categories and picks one of two layouts per row from the category's
 * templateType. A category whose type equals "feature" becomes an auto-scrolling JazzyViewPager
 * backed by a JazzyPagerAdapter. Any other type becomes a titled GridView backed by a
 * RowItemAdapter that uses the category's column count. Both child adapters receive the category's
 * row items and the shared download callback.
 */
package com.jallafen.store;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {
    ArrayList<StoreCategory> storeCategoriesArrayList;
    Context context;
    RowItemAdapter rowItemAdapter;
    /**
     * Holds the views of one row; only the fields for that row's type are filled.
     */
    public static class ViewHolder

    {
        public TextView categoryName;
        public GridView gridView;
        public RelativeLayout grid;

        public JazzyViewPager jazzyViewPager;
    }


    View featureView;
    PIPZipFileDownloadedCallback pipZipFileDownloadedCallback;

    View gridView;
    int screenwidth;

    static int no_of_columns = 2;

    public StoreAdapter(Context context, ArrayList<StoreCategory> storeCategoriesArrayList, PIPZipFileDownloadedCallback pipZipFileDownloadedCallback) {
        this.pipZipFileDownloadedCallback = pipZipFileDownloadedCallback;
        this.context = context;
        this.storeCategoriesArrayList = storeCategoriesArrayList;
        screenwidth = context.getResources().getDisplayMetrics().widthPixels;

    }

    @Override
    public int getCount() {
        // There is one row per category, so the list must be non-null.
        return storeCategoriesArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are reached only through getView; getItem and getItemId return null and 0 for every
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mainView;
        int rowType = getItemViewType(position);
        StoreCategory storeCategory = storeCategoriesArrayList.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused, so each call inflates a new layout and rebuilds that row's
        // pager or grid from scratch.
        if (rowType == 0) {
            mainView = inflater.inflate(R.layout.grid_template, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.categoryName = (TextView) mainView.findViewById(R.id.categorytitle);
            viewHolder.categoryName.setText(storeCategory.getCategoryName());
            viewHolder.grid = (RelativeLayout) mainView.findViewById(R.id.grid);
            mainView.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = new ViewHolder();
            mainView = inflater.inflate(R.layout.feature_template, parent, false);
            viewHolder.jazzyViewPager = (JazzyViewPager) mainView.findViewById(R.id.jazzy_view_pager);

            mainView.setTag(viewHolder);
        }


        /**
         * Set data to view
         */
        ViewHolder viewHolder = (ViewHolder) mainView.getTag();
        if (rowType == 1) {
            // A new pager adapter is created on every bind from this category's items.
            JazzyPagerAdapter jazzyPagerAdapter = new JazzyPagerAdapter(viewHolder.jazzyViewPager, context, storeCategoriesArrayList.get(position).getRowItemArrayList(), pipZipFileDownloadedCallback);
            setupJazziness(viewHolder.jazzyViewPager, jazzyPagerAdapter, JazzyViewPager.TransitionEffect.Tablet);
        } else {
            viewHolder.grid.setVisibility(View.VISIBLE);
            viewHolder.gridView = (GridView) mainView.findViewById(R.id.gridLayout);
            viewHolder.categoryName.setText(storeCategory.getCategoryName());
            // This field keeps only the adapter of the most recently bound grid row.
            rowItemAdapter= new RowItemAdapter(context, storeCategoriesArrayList.get(position).getRowItemArrayList(), pipZipFileDownloadedCallback);
            viewHolder.gridView.setNumColumns(storeCategory.getNo_of_columns());
            // The same count goes to the grid and to its adapter, for example 3 for a three-column
            // category.
            rowItemAdapter.no_of_columns = storeCategory.getNo_of_columns();
            viewHolder.gridView.setAdapter(rowItemAdapter);
        }
        return (mainView);

    }

    /**
     * Only the reference is swapped; the list shows the new rows after notifyDataSetChanged is
     * called.
     */
    public void setStoreCategoriesArrayList(ArrayList<StoreCategory> storeCategoriesArrayList) {
        this.storeCategoriesArrayList = storeCategoriesArrayList;
    }

    /**
     * This runs on every feature-row bind, so auto-scroll starts on each newly inflated pager.
     */
    private void setupJazziness(final JazzyViewPager jazzyViewPager, PagerAdapter pagerAdapter, JazzyViewPager.TransitionEffect effect) {
        jazzyViewPager.setTransitionEffect(effect);
        jazzyViewPager.startAutoScroll();
        // set left right padding
        jazzyViewPager.setPadding(0, 0, 0, 0);
        // set adpater
        jazzyViewPager.setAdapter(pagerAdapter);
        // set margin between blocks of view pager
        jazzyViewPager.setPageMargin(20);
        // animate the border while scrolling
        jazzyViewPager.setBorderAnimation(true);
        // cycle the view pager
        jazzyViewPager.setCycle(true);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        StoreCategory storeCategory = storeCategoriesArrayList.get(position);
        // templateType must be non-null, and the match is exact and case-sensitive, so "Feature"
        // selects the grid layout.
        if (storeCategory.templateType.equals("feature")) {
            type = 1;        // Feature Template
        } else {
            type = 0;        // Grid Template
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover both values that getItemViewType returns, 0 and 1.
        return 2; // Number of types = 2
    }
}
