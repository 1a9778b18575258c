// Plain stand-in for the Facebook Audience Network SDK: a native ad that "loads" a local
// placeholder (no network) and reports clicks on the view registered for it.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/** A native ad whose content is plain placeholder text and a solid-colour icon. */
public class NativeAd implements Ad {

    /** An ad image; the placeholder's icon is a solid colour, so it holds nothing. */
    public static class Image {
    }

    private final String placementId;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers at once with the placeholder ad: posts onAdLoaded(this) to the main looper. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "廣告 " + placementId;
    }

    public String getAdSubtitle() {
        return "示範廣告內容";
    }

    public Image getAdIcon() {
        return new Image();
    }

    /** Shows a solid-colour placeholder in the view; nothing is downloaded. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        }
    }

    /** Makes a click on the view report onAdClicked(this) to the listener. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }
}
