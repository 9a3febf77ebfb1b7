/*
 * BaseAdapter that turns each drawable into a fixed-size square ImageView for a Gallery.
 */
package com.rentavo.grid.maker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * One ImageView per background drawable for ThemeGalleryActivity's Gallery.
 */
public class GalleryImageAdapter extends BaseAdapter {

    Context context;
    List<Drawable> drawables;

    public GalleryImageAdapter(Context context, List<Drawable> drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.size();
    }

    @Override
    public Object getItem(int position) {
        return drawables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 64 dp converted to pixels; at density 2 each item is 128 px square.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        // A new ImageView on every call; convertView is never reused.
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawables.get(position));
        imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        // FIT_XY stretches the drawable to fill the square whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
