/*
 * A RecyclerView adapter for a row of font names, each drawn in its own font loaded from the
 * assets "fonts/" folder. A tap applies that font to the shared TextView passed in and highlights
 * the tapped item. currentposition holds the highlighted position, and -1 means none. Rebinding
 * reads it to choose between the selected and unselected backgrounds.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

    /**
     * Font file names inside the assets fonts folder; each entry is both the label and the file to
     * load.
     */
    String[] horizontalList;
    Context context;
    TextView customTextView;
    public HorizontalAdapter(String[] horizontalList,Context c,TextView textView) {
        customTextView=textView;
        this.horizontalList = horizontalList;
        this.context=c;
        // One unselected background is loaded once and shared by every item that is not
        // highlighted.
        unSelected= ContextCompat.getDrawable(context,R.drawable.fontbg);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fontview, parent, false);

        return new MyViewHolder(itemView);
    }

    int currentposition=-1;
    Typeface typeface;
    Bitmap photo;
    Drawable unSelected;
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.d("Tag", "position"+horizontalList[position]);
        // The font file is read again on every bind and every tap, and each time the new Typeface
        // replaces the typeface field.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+horizontalList[position]);
        holder.txtview.setTypeface(typeface);
        holder.txtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+horizontalList[position]);
                customTextView.setTypeface(typeface);
                // Rebinding moves the highlight to this item.
                currentposition = position;
                notifyDataSetChanged();
            }
        });
        if(currentposition==position){
            Drawable selected= ContextCompat.getDrawable(context,R.drawable.fontbg_select);
            holder.txtview.setBackground(selected);
        }else
            holder.txtview.setBackground(unSelected);
    }


    @Override
    public int getItemCount() {
        return horizontalList.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtview;
        public MyViewHolder(View view) {
            super(view);
            txtview =  view.findViewById(R.id.fonttext);
        }
    }

}
