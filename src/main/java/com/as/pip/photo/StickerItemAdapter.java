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

/**
 * Grid of one category's stickers. When isFromAsset is set, entries are file names inside the
 * asset folder `name`. Otherwise they are absolute file paths.
 */
public class StickerItemAdapter extends BaseAdapter {

    Context context;
    String[] arrayList;
    LayoutInflater inflter;
    boolean isFromAsset=false;
    String name;
    public StickerItemAdapter(Context context, String[] arrayList, String name,boolean isFromAsset) {

        this.context = context;
        this.arrayList = arrayList;
        this.name=name;
        inflter = (LayoutInflater.from(context));
        this.isFromAsset=isFromAsset;
    }
    @Override
    public int getCount() {
        return arrayList.length;
    }

    @Override
    public Object getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public String[] getArrayList() {
        return arrayList;
    }

    public void setArrayList(String[] arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
         int width=context.getResources().getDisplayMetrics().widthPixels;
        int height=context.getResources().getDisplayMetrics().heightPixels;

        if(view==null){
            view = inflter.inflate(R.layout.gridadapter, viewGroup, false);

        }


        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        Log.d("Cat","load asset file Size "+arrayList[i]);
        // Cells are square, one eighth of the screen width; for example, 1080 px wide gives
        // 135x135.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width/8, width/8));

        if(isFromAsset) {
            Picasso.with(context).load("file:///android_asset/"+name+"/"+arrayList[i]).into(imageView);
            Log.d("Cat","Adapter asset "+arrayList[i]);
        }
        else {
            Picasso.with(context).load(new File(arrayList[i])).into(imageView);
            Log.d("Cat","Adapter  file  "+arrayList[i]);
        }
        // The raw entry is passed along with the asset flag so the receiver can tell a name from a
        // path. The context must be a CameraActivity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CameraActivity)context).getSticker(name, arrayList[i],isFromAsset);
            }
        });


        return view;
    }
}
