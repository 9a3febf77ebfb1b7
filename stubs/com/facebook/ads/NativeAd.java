// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever loaded.
package com.facebook.ads;

/** A native ad; the stand-in never hands one out. */
public class NativeAd {
}
