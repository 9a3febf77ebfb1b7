// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever loaded.
package com.facebook.ads;

/** Holds the native ads that were loaded: never any here. */
public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
