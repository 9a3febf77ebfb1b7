/*
 * Produces the Rise look by running Amaro's shader with the blackboard, the shared overlay_map and
 * rise_map; only the final map differs from Amaro.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

public class IFRiseFilter extends InstaFilter {

    /** Overlay keyed by the blackboard texture, then a warm per-channel map (Amaro's shader). */
    public IFRiseFilter(Context aContext) {
        // The count 3 matches the three extra samplers in IFAmaroFilter.SHADER.
        super(IFAmaroFilter.SHADER, 3);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.blackboard);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.overlay_map);
        bitmaps[2] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.rise_map);
    }

}
