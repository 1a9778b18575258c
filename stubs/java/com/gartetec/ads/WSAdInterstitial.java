// Plain stand-in for the WS ad SDK (com.gartetec.ads): a full-screen ad shown as a plain
// placeholder dialog (no network).
package com.gartetec.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad; a load with a non-empty application id succeeds. */
public class WSAdInterstitial {

    private final Activity activity;
    private final String applicationId;
    private WSAdListener listener;
    private boolean ready;
    private AlertDialog dialog;

    public WSAdInterstitial(Activity activity, String applicationId) {
        this.activity = activity;
        this.applicationId = applicationId;
    }

    public void setWSAdListener(WSAdListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the outcome to the main looper: ready and onReceived when the application id is
     * non-empty, otherwise onFailedToReceive.
     */
    public void loadAd() {
        final boolean ok = applicationId != null && applicationId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = ok;
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onReceived();
                } else {
                    listener.onFailedToReceive();
                }
            }
        });
    }

    /** True after a load that succeeded. */
    public boolean isReady() {
        return ready;
    }

    /** Shows a plain placeholder dialog. */
    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("WS 廣告")
                .setMessage("WS 廣告")
                .setPositiveButton("關閉", null)
                .create();
        dialog.show();
    }

    /** Closes the dialog if shown and stops reporting to the listener. */
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        listener = null;
        ready = false;
    }
}
