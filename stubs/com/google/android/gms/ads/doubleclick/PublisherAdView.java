// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad is ever loaded.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/** A banner slot of the asked size that stays empty: a plain grey box where an ad would be. */
public class PublisherAdView extends View {

    /**
     * Sized from the dp arguments, unlike the SDK's Context-only constructor; it only paints grey.
     */
    public PublisherAdView(Context context, int widthDp, int heightDp) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
        setBackgroundColor(Color.LTGRAY);
    }
}
