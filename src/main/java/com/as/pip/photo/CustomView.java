/*
 * Adapter that gives a ListView one plain text row per string in titles, using the platform's
 * one-line list item layout. The string itself is the item and the position is its id.
 */
package com.as.pip.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The drawer's list: one row per menu title.
 */
public class CustomView extends BaseAdapter {

    Context context;
    String[] titles;

    public CustomView(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as it is, and a new one is inflated only when the list has none
        // to offer. Either way its text is set below, so a reused row never keeps an old title.
        if (vi == null)
            vi = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) vi.findViewById(android.R.id.text1)).setText(titles[position]);
        return vi;
    }
}
