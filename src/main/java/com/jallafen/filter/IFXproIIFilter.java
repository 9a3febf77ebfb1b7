/*
 * Produces the X-Pro II look by running Lomofi's shader with xpro_map and the shared vignette_map.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

public class IFXproIIFilter extends InstaFilter {

    /** Per-channel map, then the vignette darkens by squared radius (Lomofi's shader). */
    public IFXproIIFilter(Context aContext) {
        // The count 2 matches the two samplers in IFLomofiFilter.SHADER, map then vignette.
        super(IFLomofiFilter.SHADER, 2);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.xpro_map);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.vignette_map);
    }

}
