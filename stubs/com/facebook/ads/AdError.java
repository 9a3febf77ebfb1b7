// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever loaded.
package com.facebook.ads;

/** Why no ad came: the stand-in has none to give. */
public class AdError {
    public static final AdError NO_FILL = new AdError();
}
