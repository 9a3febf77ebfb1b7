/*
 * RecyclerView adapter that draws one swatch per colour string. Each swatch's click handler
 * recolours a single shared TextView, either its text or its background as fixed when the adapter
 * is built.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lists colour swatches (R.array.color_list); a tap sets the given TextView's text colour, or its
 * background colour when background is true.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.MyViewHolder> {

    /**
     * Colour strings in a form Color.parseColor accepts, such as "#RRGGBB"; one that it cannot
     * parse throws when its row is bound.
     */
    String[] colorList;
    TextView customTextView;
    boolean background;

    public ColorAdapter(String[] colorList, Context c, TextView textView, boolean background) {
        this.colorList = colorList;
        this.customTextView = textView;
        this.background = background;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.colorview, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The colour is parsed on every bind. It is captured as final so the click handler paints
        // the colour this holder currently shows.
        final int color = Color.parseColor(colorList[position]);
        holder.colorView.setBackgroundColor(color);
        // The listener is replaced on each bind, so a recycled holder never keeps the colour of a
        // row it showed before.
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One flag for the whole adapter: every swatch targets either the background or
                // the text, never both.
                if (background)
                    customTextView.setBackgroundColor(color);
                else
                    customTextView.setTextColor(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorList.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View colorView;

        public MyViewHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.colorItem);
        }
    }
}
