/*
 * Pager adapter giving four fragment pages, each told its 1-based page number through the
 * "current_page" argument. Which fragment class is built depends on the id of the container being
 * filled, which is recorded just before the superclass creates the page.
 */
package com.rentavo.grid.collage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The four pages (current_page 1 to 4) of FrameViewActivity: FrameFragment pages in the frame
 * pager, ShapeCollageFragment pages in the shapecollage pager, which has an adapter of its own.
 */
public class FrameFragmentAdapter extends FragmentPagerAdapter {

    boolean shapes;

    public FrameFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Set on every call, before super.instantiateItem, which calls getItem only when the
        // FragmentManager holds no fragment for that page yet. getItem therefore always sees the
        // kind of the container it is filling.
        shapes = container.getId() == R.id.shapecollage;
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = shapes ? new ShapeCollageFragment() : new FrameFragment();
        Bundle args = new Bundle();
        // Positions 0 to 3 become pages 1 to 4.
        args.putInt("current_page", position + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
