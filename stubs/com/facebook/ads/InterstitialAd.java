// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever loaded.
package com.facebook.ads;

/** A full-screen ad that never finishes loading. */
public class InterstitialAd {

    /**
     * Always false here, unlike the SDK, where it turns true once loadAd succeeds.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
