// Plain stand-in for the Facebook Audience Network SDK: callbacks of an ad load and of clicks.
package com.facebook.ads;

/** Receives the outcome of {@link NativeAd#loadAd()} and clicks on a registered view. */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
