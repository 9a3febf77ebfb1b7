/*
 * RecyclerView adapter that shows template thumbnails from a MaskItem list held by reference, so
 * items added to that list appear after a notify. Each bind decodes its thumbnail on the calling
 * thread, from a file for device items and from assets otherwise. A tap marks the row as selected
 * and passes its item to the hosting GridCreateActivity. It then refreshes every row so only that
 * one is highlighted.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.content.res.AssetManager;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MaskAdpater extends RecyclerView.Adapter<MaskAdpater.MyViewHolder> {

    ArrayList<MaskItem> maskItemArrayList;
    private Context context;
    int width;
    /**
     * Index of the highlighted row; -1 means none.
     */
    public int selectedPostion = -1;
    float screenDensity = 1;
    int colwidth;
    String type;

    /**
     * The context must be a GridCreateActivity, because taps cast it to one.
     */
    public MaskAdpater(Context context, ArrayList<MaskItem> arrayList) {
        this.context = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        colwidth = width / 4;
        maskItemArrayList = arrayList;
        selectedPostion = -1;
        screenDensity = context.getResources().getDisplayMetrics().density;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public LinearLayout thumbLayout;

        public MyViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.gl_thumb);
            thumbLayout = (LinearLayout) view.findViewById(R.id.gl_parent);

        }

    }


    @Override
    public MaskAdpater.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gal_thumb, parent, false);

        return new MaskAdpater.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MaskAdpater.MyViewHolder holder, final int position) {

        // Device items hold file-system paths, and asset items hold paths relative to the assets
        // root.
        if (maskItemArrayList.get(position).isFromDevice)
            holder.thumb.setImageBitmap(BitmapFactory.decodeFile(maskItemArrayList.get(position).getThumbPath()));
        else
            holder.thumb.setImageBitmap(getBitmapFromAsset(maskItemArrayList.get(position).getThumbPath()));
        Log.d("MaskAdapter", "Path  " + maskItemArrayList.get(position).getThumbPath());
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this row was bound. notifyDataSetChanged
                // rebinds all rows, so the highlight moves to the tapped one.
                selectedPostion = position;
                ((GridCreateActivity) context).setCollageView(maskItemArrayList.get(position));
               notifyDataSetChanged();
            }
        });

        // Both branches set the colour because holders are recycled; a reused row would otherwise
        // keep a previous highlight.
        if (selectedPostion == position)
            holder.thumbLayout.setBackgroundColor(context.getResources().getColor(R.color.selector_color));
        else
            holder.thumbLayout.setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    public int getItemCount() {
        Log.d("MaskAdapter", "count  " + maskItemArrayList.size());
        return maskItemArrayList.size();
    }


    /**
     * Returns null if the asset cannot be opened, which leaves the thumbnail empty.
     */
    public Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;

        try {
            InputStream istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            Log.d("MaskAdapter", "Message " + e.getMessage());
        }

        return bitmap;
    }
}
