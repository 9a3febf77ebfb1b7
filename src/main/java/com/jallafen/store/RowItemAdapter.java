/*
 * Binds a list of store items to grid cells, each with a thumbnail sized to the column width, a
 * title and a Download or Apply button. The button's tag holds the item for the cell's current
 * position, and both rendering and the click handler read from it, so a recycled view acts on its
 * new item. Clicking an item not yet downloaded starts a download: sticker items go to
 * DownloadZipAsyncTask with URLs built from string resources, and every other type goes to
 * PipDownlaodZipAsyncTask. Both tasks get this adapter and the shared callback. Clicking a
 * downloaded item sends a broadcast whose action depends on the item's type.
 */
package com.jallafen.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallafen.R;

import java.util.ArrayList;

public class RowItemAdapter extends BaseAdapter {
    Context context;
    ArrayList<RowItem> rowItemArrayList;
    /**
     * Cell width is derived in getView from these three fields; no_of_columns is public and read
     * on each getView call, so a change applies to cells bound afterwards.
     */
    int screenwidth;
    float screenDensity = 1;
    public int no_of_columns = 2;
    PIPZipFileDownloadedCallback pipZipFileDownloadedCallback;

    /**
     * These are Apply broadcast actions, chosen by item type in the click handler; STICKER_ACTION
     * is also sent by StickerFragment's Apply click.
     */
    public static final String PIP_ACTION = "com.jallafen.store.pipaction";
    public static final String FILTER_ACTION = "com.jallafen.store.filter";
    public static final String Magazine_ACTION = "com.jallafen.store.magazine";
    public static final String Collage_ACTION = "com.jallafen.store.photo_collage";
    public static final String STICKER_ACTION = "com.jallafen.store.sticker";

    public RowItemAdapter(Context context, ArrayList<RowItem> rowItemArrayList, PIPZipFileDownloadedCallback fileDownloadedCallback) {
        this.context = context;
        this.rowItemArrayList = rowItemArrayList;
        this.pipZipFileDownloadedCallback = fileDownloadedCallback;
        screenwidth = context.getResources().getDisplayMetrics().widthPixels;
        screenDensity= context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return rowItemArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are reached only by position inside getView, so getItem gives null and getItemId
        // gives 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;
        if (convertView == null) {
            // A new view is inflated with its item; a recycled view gets the position's item in
            // the download button's tag below. Binding and the click read the item from that tag.
            final RowItem rowItem = rowItemArrayList.get(position);
            rowItem.isDownloaded();
            final ViewHolder viewHolder = new ViewHolder();

            // The layout is chosen by the first item's type, not this position's: a list whose
            // first item is "filter" uses the single-thumb layout for every cell.
            if(rowItemArrayList.get(0).getType().equals("filter")) {
                rowView = mInflater.inflate(R.layout.single_thumb_layout_download, parent, false);
            }else{
                rowView = mInflater.inflate(R.layout.thumb_layout_download, parent, false);
            }
            viewHolder.thumbicon = (ImageView) rowView.findViewById(R.id.finalImageView);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.downloadLayout = (RelativeLayout) rowView.findViewById(R.id.download_layout);
            // The type comparison is exact; cells for "magazine" or "photo_collage" items hide the
            // title.
            if(rowItem.getType().equals("magazine")|| rowItem.getType().equals("photo_collage")) {
                viewHolder.name.setVisibility(View.GONE);
            }
            Log.d("Row", " Height " + rowItem.getThumbHeight() + " width " + rowItem.getThumbWidth() + " size " + rowItemArrayList.size());
            viewHolder.download = (TextView) rowView.findViewById(R.id.store_download);
            viewHolder.download.setTag(rowItem);

            viewHolder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final RowItem rowItem = (RowItem) v.getTag();
                    String type = rowItem.getType();
                    // The downloaded state and the item acted on both come from the view tag.
                    if (!rowItem.isDownloaded) {
                        // Download routing compares the type exactly, while the Apply branch below
                        // ignores case.
                        if (type.equals("sticker")) {
                            CategoryInfo categoryInfo = new CategoryInfo();
                            categoryInfo.setName(rowItem.getName());
                            // For example, the name "Hearts" gives
                            // <sticker_thumb_url>/Hearts/thumb.zip and
                            // <sticker_source_url>/Hearts/source.zip.
                            categoryInfo.setStickers_thumb_zip_url(context.getResources().getString(R.string.sticker_thumb_url) + "/" + categoryInfo.getName() + "/thumb.zip");
                            categoryInfo.setStickers_zip_url(context.getResources().getString(R.string.sticker_source_url) + "/" + categoryInfo.getName() + "/source.zip");
                            Log.d("Cat", "Thumb Url " + categoryInfo.getStickers_thumb_zip_url() + " Sticker Url " + categoryInfo.getStickers_zip_url());
                            // Sticker downloads run on AsyncTask's default executor and receive
                            // the adapter and item through setters rather than a constructor.
                            DownloadZipAsyncTask downloadZipAsyncTask = new DownloadZipAsyncTask(context, categoryInfo, null, true, null);
                            downloadZipAsyncTask.setPipZipFileDownloadedCallback(pipZipFileDownloadedCallback);
                            downloadZipAsyncTask.setRowItemAdapter(RowItemAdapter.this, rowItem);
                            downloadZipAsyncTask.execute(categoryInfo);
                        } else {
                            // THREAD_POOL_EXECUTOR lets downloads of several items run at once
                            // instead of queueing one after another.
                            new PipDownlaodZipAsyncTask(context, rowItem, pipZipFileDownloadedCallback, RowItemAdapter.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rowItem);
                        }
                    } else {
                        // Apply routing ignores case, and any type not matched here falls through
                        // to STICKER_ACTION.
                        if (type.equalsIgnoreCase("pip")) {
                            Intent pipIntent = new Intent(PIP_ACTION);
                            pipIntent.putExtra("name", rowItem.getName());
                            context.sendBroadcast(pipIntent);
                        } else if (type.equalsIgnoreCase("filter")) {
                            Intent filterIntent = new Intent();
                            filterIntent.setAction(FILTER_ACTION);
                            // Filter broadcasts also carry filterType and titleName; the other
                            // actions carry only the name.
                            filterIntent.putExtra("filterType", rowItem.filterType);
                            filterIntent.putExtra("name", rowItem.getName());
                            filterIntent.putExtra("title", rowItem.titleName);
                            context.sendBroadcast(filterIntent);
                        }else if(type.equalsIgnoreCase("magazine")){
                            Intent magazineIntent = new Intent();
                            magazineIntent.setAction(Magazine_ACTION);
                            magazineIntent.putExtra("name",  rowItem.getName());
                            context.sendBroadcast(magazineIntent);
                        }else if(type.equalsIgnoreCase("photo_collage")){
                            Intent collageIntent = new Intent();
                            collageIntent.setAction(Collage_ACTION);
                            collageIntent.putExtra("name",  rowItem.getName());
                            context.sendBroadcast(collageIntent);
                        }else {
                            Intent stickerIntent = new Intent();
                            stickerIntent.setAction(STICKER_ACTION);
                            stickerIntent.putExtra("name",  rowItem.getName());
                            context.sendBroadcast(stickerIntent);
                        }
                    }
                    // The list is redrawn right away so cells reflect the current state;
                    // PipDownlaodZipAsyncTask notifies again once it marks the item downloaded.
                    notifyDataSetChanged();
                }
            });
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            ((ViewHolder) rowView.getTag()).download.setTag(rowItemArrayList.get(position));
        }
        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        // This runs for new and recycled views alike, so the label and background always follow
        // the tagged item's current isDownloaded.
        if (((RowItem) viewHolder.download.getTag()).isDownloaded) {
            viewHolder.download.setText("   Apply   ");
            Drawable myIconDrawable = ContextCompat.getDrawable(context, R.drawable.text_shape);
            viewHolder.downloadLayout.setBackground(myIconDrawable);
        } else {
            // a recycled Apply cell goes back to the layout's Download look
            viewHolder.download.setText("Download");
            viewHolder.downloadLayout.setBackgroundResource(R.color.store_download);
            viewHolder.downloadLayout.setPressed(false);
        }

        // titleName takes priority over the raw name whenever it is set.
        if (((RowItem) viewHolder.download.getTag()).titleName != null) {
            viewHolder.name.setText(((RowItem) viewHolder.download.getTag()).titleName);
        } else {
            viewHolder.name.setText(((RowItem) viewHolder.download.getTag()).getName());
        }
        float aspectRatio = ((RowItem) viewHolder.download.getTag()).getThumbWidth() * 1.0f / ((RowItem) viewHolder.download.getTag()).getThumbHeight();
        // Width is the screen split into no_of_columns, minus 20dp; height keeps the thumb's
        // aspect ratio. Example: 1080 px, 2 columns and density 3 give 540 − 60 = 480 px wide, and
        // a 400×300 thumb (ratio 1.333) gives 360 px high.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenwidth / no_of_columns-20*screenDensity), (int) ((screenwidth / no_of_columns-20*screenDensity) / aspectRatio));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewHolder.thumbicon.setLayoutParams(params);
        // DiskCacheStrategy.ALL keeps thumbnails cached on disk, and the same drawable shows while
        // loading and on error.
        Glide.with(context).load(((RowItem) viewHolder.download.getTag()).getThumbUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.background_draw).error(R.drawable.background_draw).into(viewHolder.thumbicon);
        return rowView;
    }

    /**
     * Holds a cell's views and is stored as the row view's tag, so recycled rows skip
     * findViewById; the download view's own tag carries the bound item.
     */
    public static class ViewHolder {
        public ImageView thumbicon;
        public TextView name;
        public RelativeLayout downloadLayout;
        public TextView download;
    }
}
