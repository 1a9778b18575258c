// Plain stand-in for the TWM (Taiwan Mobile) ad SDK: a full-screen ad shown as a plain
// placeholder dialog (no network).
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad; a load with a non-empty ad id succeeds. */
public class TWMInterstitialAd implements TWMAd {

    private final Activity activity;
    private final String adId;
    private TWMAdViewListener adListener;
    private TWMAdRequest request;

    public TWMInterstitialAd(Activity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    public void setAdListener(TWMAdViewListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posts onReceiveAd to the main looper when the ad id is non-empty, otherwise
     * onFailedToReceiveAd with INVALID_REQUEST.
     */
    public void loadAd(TWMAdRequest request) {
        this.request = request;
        final boolean ok = adId != null && adId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (ok) {
                    adListener.onReceiveAd(TWMInterstitialAd.this);
                } else {
                    adListener.onFailedToReceiveAd(TWMInterstitialAd.this,
                            TWMAdRequest.ErrorCode.INVALID_REQUEST);
                }
            }
        });
    }

    /**
     * Shows a plain placeholder dialog and reports onPresentScreen, then onDismissScreen when
     * the dialog is closed.
     */
    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("TWM 廣告")
                .setMessage("TWM 廣告 " + (request != null ? request : ""))
                .setPositiveButton("關閉", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onDismissScreen(TWMInterstitialAd.this);
                }
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onPresentScreen(TWMInterstitialAd.this);
        }
    }
}
