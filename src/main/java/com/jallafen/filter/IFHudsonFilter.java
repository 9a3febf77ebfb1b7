/*
 * Produces the Hudson look by running Amaro's shader with its own background and map textures;
 * only the decoded bitmaps differ from Amaro.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

public class IFHudsonFilter extends InstaFilter {

    /** Overlay keyed by the background texture, then a cool per-channel map (Amaro's shader). */
    public IFHudsonFilter(Context aContext) {
        // The count 3 matches the three extra samplers in IFAmaroFilter.SHADER, so any edit to
        // that shader changes this filter as well.
        super(IFAmaroFilter.SHADER, 3);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.hudson_background);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.overlay_map);
        bitmaps[2] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.hudson_map);
    }

}
