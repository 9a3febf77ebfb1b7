// Stand-in for the app's ad wrapper over Facebook and Google ads (ad services, not rebuilt here):
// no ad ever loads, so the native-ads listener gets its error call and the interstitials stay unloaded.
package com.wrapper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class Promo {
    private final Activity activity;
    public NativeAdsManager adsManager;
    public PublisherInterstitialAd interstitial;
    public InterstitialAd fbInterstitialAd;
    public InterstitialAd moreapp;

    public Promo(Activity activity) {
        this.activity = activity;
    }

    public void loadMoreapp() {
        moreapp = new InterstitialAd();
    }

    /** Asks for native ads; the answer, as from a network, comes later on the main thread. */
    public void loadFBAdManager(int count, final NativeAdsManager.Listener listener) {
        adsManager = new NativeAdsManager();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdError(AdError.NO_FILL);
            }
        });
    }

    public View getFBNativeView(NativeAd nativeAd, int layout) {
        return activity.getLayoutInflater().inflate(layout, null);
    }

    public PublisherAdView loadAdmobBanner(int width, int height, String adUnitId) {
        return new PublisherAdView(activity, width, height);
    }

    public void loadAdmobInterstitial() {
        interstitial = new PublisherInterstitialAd();
    }

    public void loadFBInterstitialAd() {
        fbInterstitialAd = new InterstitialAd();
    }
}
