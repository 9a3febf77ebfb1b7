/*
 * Feeds a RecyclerView with thumbnails, one per drawable resource id, each shown as a centred
 * bitmap that repeats to fill its view. A tap stores the row's position in selectedPostion,
 * rebinds every row so that only the stored row's parent layout gets the selector color, and then
 * passes the position to the LoadColorCallback. No row is highlighted until the first tap.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentavo.grid.LoadColorCallback;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.MyViewHolder>
{
    private Context context;
    LoadColorCallback loadColorCallback;
    int width;
    int colwidth;
    float screenDensity = 1;
    String type;
    Integer[] resids;
    /**
     * -1 means no row is selected; any other value is an index into resids.
     */
    public int selectedPostion = -1;

    public BackgroundAdapter(Context baseContext, Integer[] resid,
                             LoadColorCallback loadColorCallback)
    {
        this.context = baseContext;
        this.width = this.context.getResources().getDisplayMetrics().widthPixels;
        this.colwidth = this.width / 4;
        this.resids = resid;
        this.selectedPostion = -1;
        this.screenDensity = baseContext.getResources().getDisplayMetrics().density;
        this.loadColorCallback = loadColorCallback;
    }
     public static class MyViewHolder extends RecyclerView.ViewHolder
     {
        public ImageView thumb;
        public LinearLayout thumbLayout;

        public MyViewHolder(View view)
        {
            super(view);
            // Both views come from the inflated gal_thumb layout: thumb shows the tile, and
            // thumbLayout carries the selection highlight.
            this.thumb = (ImageView) view.findViewById(R.id.gl_thumb);
            this.thumbLayout = (LinearLayout) view.findViewById(R.id.gl_parent);
        }
    }

    @Override
    public BackgroundAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gal_thumb, parent, false);

        return new BackgroundAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BackgroundAdapter.MyViewHolder holder, final int position)
    {
        // The resource bitmap is decoded on every bind; getItemCount returns the length of resids,
        // so position is always a valid index here.
        BitmapDrawable bDrawable = new BitmapDrawable(this.context.getResources(),
                BitmapFactory.decodeResource(this.context.getResources(), this.resids[position].intValue()));
        bDrawable.setGravity(Gravity.CENTER);
        // REPEAT on both axes tiles the bitmap across the thumbnail instead of drawing it only
        // once.
        bDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        holder.thumb.setBackground(bDrawable);
        // The listener captures this bind's position and is replaced on every rebind, so a
        // recycled holder reports its current row.
        holder.thumb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BackgroundAdapter.this.selectedPostion = position;
                // A full refresh rebinds the previously highlighted row as well, so it loses its
                // color while the new row gains it.
                BackgroundAdapter.this.notifyDataSetChanged();
                BackgroundAdapter.this.loadColorCallback.onItemClick(position);
            }
        });
        // Both branches set a color, so a recycled holder that was highlighted before is cleared.
        if (this.selectedPostion == position) {
            holder.thumbLayout.setBackgroundColor(this.context.getResources().getColor(R.color.selector_color));
        } else {
            holder.thumbLayout.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public int getItemCount() {
        Log.d("GalleryAdapter", "count  " + this.resids.length);
        return this.resids.length;
    }
}
