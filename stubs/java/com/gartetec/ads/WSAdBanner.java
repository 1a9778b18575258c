// Plain stand-in for the WS ad SDK (com.gartetec.ads): a banner that "loads" a local
// placeholder view (no network).
package com.gartetec.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A banner ad; a load with a non-empty application id succeeds. */
public class WSAdBanner {

    private final Activity activity;
    private String applicationId;
    private WSAdListener listener;

    public WSAdBanner(Activity activity) {
        this.activity = activity;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setWSAdListener(WSAdListener listener) {
        this.listener = listener;
    }

    /**
     * Posts onReceived to the main looper when the application id is non-empty, otherwise
     * onFailedToReceive.
     */
    public void mediationLoadAd(int widthPx, int heightPx, int gravity) {
        final boolean ok = applicationId != null && applicationId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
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

    /** A plain placeholder view of width x height pixels. */
    public View getViewForSmartBanner(int width, int height) {
        TextView view = new TextView(activity);
        view.setText("WS 廣告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }

    /** Stops reporting to the listener. */
    public void destroy() {
        listener = null;
    }
}
