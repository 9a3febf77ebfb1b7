/*
 * Shows the filter thumbnails in a RecyclerView, one row per ThumbClass in the list, and reports
 * taps back through ThumbCallback. The list index is the filter position assigned by
 * LoadThumbAsync, so the label rules follow its ranges: 0–31 bundled filters, then
 * LoadThumbAsync.size device filters, then the rest. The highlighted row is tracked in
 * selectedPosition and repainted by rebinding every row.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.R;

import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    ArrayList<ThumbClass> thumbClassArrayList;
    Context context;
    ThumbCallback callback;
    /**
     * Static, so it is shared by every adapter instance; the constructor resets it to 0, which
     * highlights the first row.
     */
    public static int selectedPosition = 0;
    GPUImageFilterTools.FilterList fl;
    float screendensity = 1.0f;

    public ThumbAdapter(Context context, ArrayList<ThumbClass> thumbClassArrayList, GPUImageFilterTools.FilterList fl, ThumbCallback callback) {
        this.thumbClassArrayList = thumbClassArrayList;
        this.context = context;
        this.fl = fl;
        this.screendensity = context.getResources().getDisplayMetrics().density;
        this.callback = callback;
        selectedPosition = 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.code_filter_thumb_layout, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (thumbClassArrayList.get(position).thumb != null) {
            holder.filterThumb.setImageBitmap(thumbClassArrayList.get(position).thumb);
            // Scaled to 75 dp by display density, e.g. 150 px at density 2.0; rows without a
            // bitmap keep their layout params unchanged.
            holder.filterThumb.getLayoutParams().width = (int) (75 * screendensity);
            holder.filterThumb.getLayoutParams().height = (int) (75 * screendensity);
        } else {
            holder.filterThumb.setImageDrawable(null);
        }
        if (position <= 31) {
            holder.filtername.setText(thumbClassArrayList.get(position).name);
        } else if ((31 < position) && (position <= 31 + LoadThumbAsync.size)) {
            if (thumbClassArrayList.get(position).getName() != null) {
                holder.filtername.setText(thumbClassArrayList.get(position).getName());
            } else {
                holder.filtername.setText("");
            }
        } else {
            holder.filtername.setText(thumbClassArrayList.get(position).getName());
        }
        holder.filterThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time; rebinding all rows moves the highlight
                // to the tapped one before the callback applies the filter.
                selectedPosition = position;
                ThumbAdapter.this.notifyDataSetChanged();
                callback.setFilter(position);
            }
        });
        if (selectedPosition == position) {
            holder.nameLayout.setBackgroundColor(Color.parseColor("#b3d27e"));
        } else {
            holder.nameLayout.setBackgroundColor(Color.parseColor("#454545"));
        }
    }


    @Override
    public int getItemCount() {
        return thumbClassArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView filterThumb;
        TextView filtername;
        LinearLayout nameLayout;

        public MyViewHolder(View view) {
            super(view);
            filterThumb = (ImageView) view.findViewById(R.id.thumb_image);
            filtername = (TextView) view.findViewById(R.id.filter_name);

            nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
        }
    }
}
