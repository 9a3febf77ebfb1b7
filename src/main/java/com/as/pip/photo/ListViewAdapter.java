/*
 * Fills a list of store sections with one row per StoreCategory. Each row holds a title, an
 * underlined "More" link and a nested GridView of that category's items, driven by a
 * RowItemAdapter. Rows whose templateType is "feature" show their items in one column, and other
 * rows use two. The download callback given to the constructor is passed to every RowItemAdapter,
 * and "More" opens StoreActivity on the tab that matches the row's category.
 */
package com.as.pip.photo;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.store.PIPZipFileDownloadedCallback;
import com.jallafen.store.RowItemAdapter;
import com.jallafen.store.StoreActivity;
import com.jallafen.store.StoreCategory;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {

    Context context;
    ArrayList<StoreCategory> storeCategoriesArrayList;
    PIPZipFileDownloadedCallback pipZipFileDownloadedCallback;
    static int no_of_columns = 2;
    int screenwidth;
    public ListViewAdapter(Context context,ArrayList<StoreCategory> storeCategoryArrayList,PIPZipFileDownloadedCallback pipZipFileDownloadedCallback) {
        this.pipZipFileDownloadedCallback = pipZipFileDownloadedCallback;
        this.context = context;
        this.storeCategoriesArrayList = storeCategoryArrayList;
        screenwidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        // The count comes from the current list, so a list swapped in through
        // setStoreCategoriesArrayList changes it at the next layout pass.
        return storeCategoriesArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StoreCategory storeCategory = storeCategoriesArrayList.get(position);
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;
        // Rows are inflated once and then recycled. The holder is kept as the view's tag, so a
        // recycled row skips the findViewById lookups. Every field is bound again below, because a
        // recycled row may have shown another category.
        if (convertView == null) {
            vi = mInflater.inflate(R.layout.listview_template, parent, false);

            holder = new ViewHolder();
            holder.categoryName = (TextView) vi.findViewById(R.id.categorytitle);
            // Also set in both branches below, which is what updates a recycled row's title.
            holder.categoryName.setText(storeCategory.getCategoryName());
            holder.gridView = (GridView) vi.findViewById(R.id.gridLayout);
            holder.feature = (RelativeLayout) vi.findViewById(R.id.features);
            holder.grid = (RelativeLayout) vi.findViewById(R.id.grid);
            holder.imageview = (ImageView) vi.findViewById(R.id.imageview);
            holder.name = (TextView) vi.findViewById(R.id.name);
            holder.more = (TextView) vi.findViewById(R.id.more);
            holder.grid.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString("More");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.more.setText(content);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();
        // Both branches hide the feature layout; they differ only in the grid's column count.
        if (storeCategory.templateType.equals("feature")) {

            holder.grid.setVisibility(View.VISIBLE);
            holder.feature.setVisibility(View.GONE);
            float ratio = storeCategory.getRowItemArrayList().isEmpty() ? 1f : (1.0f * storeCategory.getRowItemArrayList().get(0).getThumbWidth()) / (1.0f * storeCategory.getRowItemArrayList().get(0).getThumbHeight());
            holder.categoryName.setText(storeCategory.getCategoryName());
            holder.categoryName.setVisibility(View.VISIBLE);
            // A new RowItemAdapter is built on every bind, and its no_of_columns is set to match
            // the grid's column count.
            RowItemAdapter rowItemAdapter = new RowItemAdapter(context, storeCategory.getRowItemArrayList(),pipZipFileDownloadedCallback);
            holder.gridView.setNumColumns(1);
            rowItemAdapter.no_of_columns = 1;
            holder.gridView.setAdapter(rowItemAdapter);

        } else {
            holder.feature.setVisibility(View.GONE);
            holder.categoryName.setVisibility(View.VISIBLE);
            holder.categoryName.setText(storeCategory.getCategoryName());
            RowItemAdapter rowItemAdapter = new RowItemAdapter(context, storeCategory.getRowItemArrayList(),pipZipFileDownloadedCallback);

            holder.gridView.setNumColumns(2);
            rowItemAdapter.no_of_columns = 2;
            holder.gridView.setAdapter(rowItemAdapter);

        }


        // The listener is replaced on every bind so it captures this row's storeCategory, not the
        // category the recycled view showed before.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String category = storeCategory.getCategoryName();
                // Maps display names to tab keys; for example "Photo Collage" becomes
                // "photo_collage". Any other name is passed to StoreActivity unchanged.
                switch (category) {
                    case "PIP":
                        category = "pip";
                        break;
                    case "Sticker":
                        category = "sticker";
                        break;
                    case "Filter":
                        category = "filter";
                        break;
                    case "Magazine":
                        category = "magazine";
                        break;
                    case "Photo Collage":
                        category = "photo_collage";
                        break;
                }
                Intent storeIntent = new Intent(context, StoreActivity.class);
                storeIntent.putExtra(StoreActivity.CURRENT_TAB, category);
                context.startActivity(storeIntent);
            }
        });

        Log.d("StoreAdapter", "template type " + storeCategory.templateType);
        return vi;
    }


    /**
     * Caches a row's child views, so rebinding a recycled row needs no layout search.
     */
    public static class ViewHolder {
        public GridView gridView;
        public TextView categoryName;

        public RelativeLayout feature, grid;
        public TextView more, name;
        public ImageView imageview;
    }

    /**
     * Replaces the backing list without notifying observers, so callers must call
     * notifyDataSetChanged() for the list to redraw.
     */
    public void setStoreCategoriesArrayList(ArrayList<StoreCategory> storeCategoriesArrayList) {
        this.storeCategoriesArrayList = storeCategoriesArrayList;
    }
}
