// Plain stand-in for the TWM (Taiwan Mobile) ad SDK: callbacks of a banner or full-screen ad.
package com.taiwanmobile.pt.adp.view;

/** Receives the outcome of a load and the screen events of a TWM ad. */
public interface TWMAdViewListener {

    void onReceiveAd(TWMAd ad);

    void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode);

    void onPresentScreen(TWMAd ad);

    void onDismissScreen(TWMAd ad);

    void onLeaveApplication(TWMAd ad);
}
