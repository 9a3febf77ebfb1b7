/*
 * RecyclerView adapter over the activity's own list of picked image strings. It keeps that list
 * itself, not a copy, so the activity's changes show after a notify. For each position it asks the
 * activity whether the string is a Uri or a path.
 */
package com.jallafen;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The picker's strip of picked images. Camera shots are Uri strings, the rest file paths; a tap
 * removes the image from the picks.
 */
public class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.Holder> {

    ViewPagerActivity activity;
    ArrayList<String> images;

    public AddImageAdapter(ViewPagerActivity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.add_image);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        String path = images.get(position);
        // Camera picks are parsed as Uris, the others are loaded from the file, and Glide crops
        // each one to fill the view.
        if (activity.isImageFromCamera(position))
            Glide.with(activity).load(Uri.parse(path)).centerCrop().into(holder.image);
        else
            Glide.with(activity).load(new File(path)).centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, not the position at bind time, so the
                // right item is removed after earlier removals. No path is passed here;
                // GalleryFragment passes the picked path.
                activity.removeImage(holder.getAdapterPosition(), null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
