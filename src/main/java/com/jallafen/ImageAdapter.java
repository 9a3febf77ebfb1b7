/*
 * Grid of search results: each thumbnail's height is scaled by its aspect ratio to a column a
 * third of the screen wide. A tap hands the position back to SearchFragment. setImageInfoList
 * swaps the list without notifying, so the caller must notify the adapter.
 */
package com.jallafen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Result grid of the web image search: each cell shows a thumbnail at its own aspect ratio in a
 * third of the width; a tap opens it in SearchFragment.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    Context context;
    ArrayList<ImageInfo> imageInfoList;
    SearchFragment fragment;
    int colwidth;

    public ImageAdapter(Context context, ArrayList<ImageInfo> imageInfoList, SearchFragment fragment) {
        this.context = context;
        this.imageInfoList = imageInfoList;
        this.fragment = fragment;
        // Example: a screen 1080 px wide gives columns of 360 px.
        colwidth = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumb;

        Holder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.search_thumb);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImageInfo imageInfo = imageInfoList.get(position);
        ViewGroup.LayoutParams params = holder.thumb.getLayoutParams();
        // Both sizes must be known and the width positive; otherwise the cell is made square.
        if (imageInfo.getWidth() != null && imageInfo.getHeight() != null && imageInfo.getWidth() > 0)
            params.height = (int) (colwidth * imageInfo.getHeight() / imageInfo.getWidth());
        else
            params.height = colwidth;
        // Set on every bind, because a recycled holder keeps the previous item's height.
        holder.thumb.setLayoutParams(params);
        Glide.with(context).load(imageInfo.getThumb_url()).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it still matches the list after changes.
                fragment.showImage(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageInfoList.size();
    }
}
