/*
 * LinearCollageActivity with a single-photo layout. It adds a horizontal strip of tileable
 * backgrounds that paints the collage view through GridCreateActivity.setTile.
 */
package com.rentavo.grid.collage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.rentavo.grid.LoadColorCallback;

/**
 * One photo on a background chosen from the background strip.
 */
public class SingleCollageActivity extends LinearCollageActivity implements LoadColorCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls the overridden getLayout, so single_collage is already set and the
        // photo picker already started.
        super.onCreate(savedInstanceState);
        RecyclerView list = (RecyclerView) findViewById(R.id.background_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new BackgroundAdapter(this, GridCreateActivity.BACKGROUNDS, this));
    }

    @Override
    int getLayout() {
        return R.layout.single_collage;
    }

    @Override
    public void onItemClick(int pos) {
        // The collage view was found by super.onCreate, so it is set by the time a strip item can
        // be clicked.
        GridCreateActivity.setTile(collage, GridCreateActivity.BACKGROUNDS[pos]);
    }

    /**
     * Colour callbacks have no effect on this screen.
     */
    @Override
    public void onColorLoaded(int color) {
    }

    @Override
    public void onTextColorLoaded(int color) {
    }
}
