/*
 * BaseAdapter that shows one thumbnail per template item. It reuses convertView and decodes each
 * thumbnail on every getView, from the file system for downloaded templates or from assets for
 * bundled ones.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Grid of template thumbnails: downloaded ones from their file, the others from assets.
 */
public class MaskThumbAdapter extends BaseAdapter {

    Context context;
    ArrayList<MaskItem> maskItemArrayList;

    public MaskThumbAdapter(Context context, ArrayList<MaskItem> maskItemArrayList) {
        this.context = context;
        this.maskItemArrayList = maskItemArrayList;
    }

    @Override
    public int getCount() {
        return maskItemArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return maskItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused as it is; only its image is replaced below.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.frame_grid_layout, parent, false);
        MaskItem maskItem = maskItemArrayList.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Decoding happens on every call, with no caching, so scrolling back decodes again.
        if (maskItem.getFromDevice())
            imageView.setImageBitmap(BitmapFactory.decodeFile(maskItem.getThumbPath()));
        else
            imageView.setImageBitmap(getBitmapFromAsset(maskItem.getThumbPath()));
        return view;
    }

    /**
     * Returns null when the asset cannot be opened or read, which leaves the ImageView empty.
     */
    Bitmap getBitmapFromAsset(String path) {
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
