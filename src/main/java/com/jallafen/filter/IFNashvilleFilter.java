/*
 * Produces the Nashville look by running Lord Kelvin's per-channel shader with nashville_map.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

public class IFNashvilleFilter extends InstaFilter {

    /** Pink-tinted per-channel map (LordKelvin's shader). */
    public IFNashvilleFilter(Context aContext) {
        // The count 1 matches the single extra sampler in IFLordKelvinFilter.SHADER.
        super(IFLordKelvinFilter.SHADER, 1);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.nashville_map);
    }

}
