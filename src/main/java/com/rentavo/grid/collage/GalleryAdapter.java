/*
 * A RecyclerView adapter that shows a row of drawable thumbnails, highlights the one tapped, and
 * passes the tapped position to the hosting GridCreateActivity. The type string picks the action:
 * "frame" calls addFrame and "ratio" calls changeLayoutRatio. Any other type only moves the
 * highlight.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    private Context context;
    Integer resids[];
    /**
     * -1 means nothing is selected; the value is the adapter position of the highlighted
     * thumbnail.
     */
    public int selectedPostion=-1;
    int width, colwidth;
    float screenDensity=1.0f;
    String type;
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public LinearLayout thumbLayout;
        public MyViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.gl_thumb);
            thumbLayout = view.findViewById(R.id.gl_parent);
        }
    }




    /**
     * The context must be a GridCreateActivity when type is "frame" or "ratio", because a tap
     * casts it to that class.
     */
    public GalleryAdapter(Context baseContext, Integer[] resid, String type) {
        context=baseContext;
        width = context.getResources().getDisplayMetrics().widthPixels;
        colwidth = width/4;
        resids=resid;
        selectedPostion=-1;
        screenDensity= baseContext.getResources().getDisplayMetrics().density;
        this.type = type;
        Log.d("GalleryAdapter", "type  "+type);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gal_thumb, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the whole resource at full size on every bind, with default options.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resids[position], options);
        holder.thumb.setImageBitmap(thumb);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the selection before notifyDataSetChanged, so the rebind that follows
                // draws the highlight on this position and clears the old one.
                selectedPostion = position;
                     notifyDataSetChanged();
                     switch(type){
                         case "frame":
                            ((GridCreateActivity)context).addFrame(position);
                            break;
                        case "ratio":
                            ((GridCreateActivity)context).changeLayoutRatio(position);
                            break;
                     }
            }
        });
        // Both branches set the background, so a recycled holder never keeps an earlier highlight.
        if (selectedPostion == position) {
            holder.thumbLayout.setBackgroundColor(context.getResources().getColor(R.color.selector_color));
        } else {
            holder.thumbLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    @Override
    public int getItemCount() {
        Log.d("GalleryAdapter", "count  "+resids.length);
        return resids.length;
    }
}
