/*
 * Produces the Walden look by running Lomofi's shader with walden_map and the shared vignette_map.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

public class IFWaldenFilter extends InstaFilter {

    /** Yellowish per-channel map, then vignette (Lomofi's shader). */
    public IFWaldenFilter(Context aContext) {
        // The count 2 matches the two extra samplers in IFLomofiFilter.SHADER.
        super(IFLomofiFilter.SHADER, 2);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.walden_map);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.vignette_map);
    }

}
