// Plain stand-in for the TWM (Taiwan Mobile) ad SDK: a banner view that "loads" a local
// placeholder showing the size and the request's targeting (no network).
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A banner ad view; a load with a non-empty ad id shows placeholder text. */
public class TWMAdView extends TextView implements TWMAd {

    private final TWMAdSize adSize;
    private final String adId;
    private TWMAdViewListener adListener;

    public TWMAdView(Activity activity, TWMAdSize adSize, String adId) {
        super(activity);
        this.adSize = adSize;
        this.adId = adId;
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(TWMAdViewListener adListener) {
        this.adListener = adListener;
    }

    /**
     * With a non-empty ad id: shows the placeholder sized to the ad size and posts onReceiveAd to
     * the main looper. Otherwise posts onFailedToReceiveAd with INVALID_REQUEST.
     */
    public void loadAd(TWMAdRequest request) {
        final boolean ok = adId != null && adId.length() > 0;
        if (ok) {
            setText("TWM 廣告 " + adSize + " " + request);
            setTextColor(Color.WHITE);
            setBackgroundColor(Color.DKGRAY);
            int width = adSize.getWidth() == TWMAdSize.FULL_WIDTH
                    ? ViewGroup.LayoutParams.MATCH_PARENT : dpToPx(adSize.getWidth());
            setLayoutParams(new ViewGroup.LayoutParams(width, dpToPx(adSize.getHeight())));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (ok) {
                    adListener.onReceiveAd(TWMAdView.this);
                } else {
                    adListener.onFailedToReceiveAd(TWMAdView.this,
                            TWMAdRequest.ErrorCode.INVALID_REQUEST);
                }
            }
        });
    }

    /** Stops reporting to the listener. */
    public void destroy() {
        adListener = null;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
