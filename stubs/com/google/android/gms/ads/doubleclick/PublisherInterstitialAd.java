// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad is ever loaded.
package com.google.android.gms.ads.doubleclick;

/** A full-screen ad that never finishes loading. */
public class PublisherInterstitialAd {

    /**
     * Always false, unlike the SDK once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
