/*
 * A RecyclerView adapter that shows one thumbnail per EffectItem, decoded at half size from a
 * device file or an app asset. Tapping a thumbnail stores its position in the static
 * currentPosition field and rebinds every row, which moves the highlight colour to that row. The
 * tap then starts LoadEffectDetailsAysncTask on the thread pool with the tapped item, and that
 * task reports back through loadItemCallback. Because currentPosition is static, every
 * ThumbAdapter instance reads and writes the same selection.
 */
package com.example.pipcamera;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {

    LoadItemCallback loadItemCallback;
    Context context;
    /**
     * Shared by all instances and starts at 0, so the first row is highlighted until a tap changes
     * it.
     */
    public static int currentPosition = 0;

    ArrayList<EffectItem> thumbClassArrayList;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView filterThumb;

        public MyViewHolder(View view) {
            super(view);
            filterThumb = (ImageView) view.findViewById(R.id.thumb_image);
        }
    }

    public ThumbAdapter(Context context, ArrayList<EffectItem> thumbClassArrayList, LoadItemCallback loadItemCallback) {
        this.loadItemCallback = loadItemCallback;
        this.thumbClassArrayList = thumbClassArrayList;
        this.context = context;

    }


    @Override
    public ThumbAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pip_thumb_layout, parent, false);

        return new ThumbAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ThumbAdapter.MyViewHolder holder, final int position) {

        Bitmap filterBitmap;
        BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();

        // A sample size of 2 halves both dimensions, so a 400x400 image decodes to 200x200, a
        // quarter of the pixels.
        bitmapFatoryOptions.inSampleSize = 2;

        // isFromDevice picks how getThumbPath is read: as a file-system path, or as a path inside
        // the app's assets.
        if (thumbClassArrayList.get(position).isFromDevice) {

            filterBitmap = BitmapFactory.decodeFile(thumbClassArrayList.get(position).getThumbPath(), bitmapFatoryOptions);

            holder.filterThumb.setImageBitmap(filterBitmap);
        } else {

            Log.d("Adapter", "Thumb " + thumbClassArrayList.get(position).getThumbPath());
            filterBitmap = getBitmapFromAsset(thumbClassArrayList.get(position).getThumbPath(), bitmapFatoryOptions);

            holder.filterThumb.setImageBitmap(filterBitmap);

        }


        // The listener keeps the position this holder was bound with; a later rebind replaces the
        // listener with the new position.
        holder.filterThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThumbAdapter.currentPosition = position;

                // Rebinding every row clears the old highlight and paints the new one, because the
                // background is set during binding.
                ThumbAdapter.this.notifyDataSetChanged();


                // The details load runs on the shared thread pool rather than the serial executor,
                // and its result reaches the caller through loadItemCallback.
                new LoadEffectDetailsAysncTask(context, loadItemCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumbClassArrayList.get(position));


                Log.d("Tag", "Thumb Path " + ThumbAdapter.currentPosition);
            }
        });

        // Both branches set the background because holders are reused; without the transparent
        // branch, a recycled view would keep an old highlight.
        if (ThumbAdapter.currentPosition == position) {
            holder.filterThumb.setBackgroundColor(context.getResources().getColor(R.color.selected));
        } else {
            holder.filterThumb.setBackgroundColor(Color.TRANSPARENT);
        }

        Log.d("Adapter", "Thumb Path " + ThumbAdapter.currentPosition);


    }


    @Override
    public int getItemCount() {
        return thumbClassArrayList.size();
    }

    /**
     * Only swaps the list reference; nothing is redrawn until the caller notifies the adapter.
     */
    public void setThumbClassArrayList(ArrayList<EffectItem> thumbClassArrayList) {
        this.thumbClassArrayList = thumbClassArrayList;
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is caught and ignored;
     * the row then gets a null bitmap.
     */
    public Bitmap getBitmapFromAsset(String strName, BitmapFactory.Options options) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;

        try {
            InputStream istr = assetManager.open(strName);
            Rect r = new Rect();
            bitmap = BitmapFactory.decodeStream(istr, r, options);
            istr.close();
        } catch (IOException e) {

        }

        return bitmap;
    }
}
