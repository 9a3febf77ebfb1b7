/*
 * Shows one thumbnail per category in a RecyclerView and highlights the selected one. A tap tells
 * the hosting CameraActivity to switch its pager to that position and rebinds every row so the
 * highlight moves. The thumbnail comes from a URL, from a local file path, or from an in-memory
 * bitmap when no URL is set.
 */
package com.as.pip.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallafen.store.CategoryInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<com.as.pip.photo.StickerAdapter.MyViewHolder> {
    ArrayList<CategoryInfo> categoryInfoArrayList;
    Context context;
    /**
     * Static, so one selection is shared by every instance; each new adapter resets it to 0.
     */
    static int currentPostion=0;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        LinearLayout stickerLayout;
        public MyViewHolder(View view) {
            super(view);
            stickerLayout = (LinearLayout) view.findViewById(R.id.stickerLayout);
            imageView = (ImageView) view.findViewById(R.id.sticker);
        }
    }


    public StickerAdapter(Context context,ArrayList<CategoryInfo> categoryInfoArrayList) {
        this.categoryInfoArrayList=categoryInfoArrayList;
        this.context=context;
        currentPostion=0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {

        // Picasso loads a non-null URL as a remote address when fromServer is set and as a file
        // path otherwise.
        if(categoryInfoArrayList.get(position).getUrl()!=null) {
            if (categoryInfoArrayList.get(position).fromServer) {
                Picasso.with(context).load(categoryInfoArrayList.get(position).getUrl()).into(holder.imageView);
            }
            else{
                Picasso.with(context).load(new File(categoryInfoArrayList.get(position).getUrl())).into(holder.imageView);
            }
           }else{
            holder.imageView.setImageBitmap(categoryInfoArrayList.get(position).getThumb());
        }
        // The context must be a CameraActivity or the cast in the listener throws; position is the
        // one captured at bind time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CameraActivity)context).setCurrentViewPagerItem(position);
                currentPostion = position;
                // Rebinding every row clears the old highlight as well as setting the new one.
                notifyDataSetChanged();
            }
        });
        // Both branches set a background, so a recycled holder never keeps the previous row's
        // highlight.
        if(currentPostion==position){

            holder.stickerLayout.setBackgroundResource(R.drawable.apply_shape);

        }else {
            holder.stickerLayout.setBackgroundResource(R.drawable.apply_shape_click);
        }
    }

    @Override
    public int getItemCount() {
        return categoryInfoArrayList.size();
    }
}
