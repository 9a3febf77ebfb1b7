/*
 * Feeds a GridView with the sticker thumbnails of one category, each cell a square one eighth of
 * the screen width. Entries are file names inside the asset folder called name when isFromAsset is
 * set, and absolute file paths otherwise; Picasso loads either form. Tapping a cell hands the
 * category name, that entry and the source flag to the hosting CameraActivity.
 */
package com.as.pip.photo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.io.File;

public class StickerItemAdapter extends BaseAdapter {

    Context context;
    /**
     * getCount reads its length, so it must not be null.
     */
    String[] stickers;
    LayoutInflater inflter;
    boolean isFromAsset=false;
    String name;
    public StickerItemAdapter(Context context, String[] stickers, String name,boolean isFromAsset) {

        this.context = context;
        this.stickers = stickers;
        this.name=name;
        inflter = (LayoutInflater.from(context));
        this.isFromAsset=isFromAsset;
    }
    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public String[] getStickers() {
        return stickers;
    }

    public void setStickers(String[] stickers) {
        this.stickers = stickers;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
         int width=context.getResources().getDisplayMetrics().widthPixels;
        int height=context.getResources().getDisplayMetrics().heightPixels;

        // Inflates only when no recycled view is offered; either way the image, size and listener
        // are set again below.
        if(view==null){
            view = inflter.inflate(R.layout.gridadapter, viewGroup, false);

        }


        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        Log.d("Cat","load asset file Size "+stickers[i]);
        // A screen width of 1080 gives 135x135 cells.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width/8, width/8));

        if(isFromAsset) {
            Picasso.with(context).load("file:///android_asset/"+name+"/"+stickers[i]).into(imageView);
            Log.d("Cat","Adapter asset "+stickers[i]);
        }
        else {
            Picasso.with(context).load(new File(stickers[i])).into(imageView);
            Log.d("Cat","Adapter  file  "+stickers[i]);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CameraActivity)context).getSticker(name, stickers[i],isFromAsset);
            }
        });


        return view;
    }
}
