/*
 * Serves both banner and interstitial mediation requests through the WSAd classes, holding at most
 * one WSAdBanner and one WSAdInterstitial at a time. Each request destroys the earlier object of
 * its kind, creates a new one keyed by serverParameter, and forwards its received and failed
 * callbacks to the mediation listener. destroy releases whichever objects exist. showInterstitial
 * shows the stored interstitial only once it reports ready.
 */
package tw.valnolix.freeway.ad;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.WSAdInterstitial;
import com.gartetec.ads.WSAdListener;

public class WSCustomAd implements CustomEventBanner, CustomEventInterstitial {

    private static final String TAG = "WSCustomAd";

    private WSAdBanner mWSAdBanner = null;

    /**
     * Null until the first interstitial request, and null again after destroy.
     */
    private WSAdInterstitial mWSAdInterstitial;

    public WSCustomAd() {
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity,
            String label, String serverParameter, AdSize adSize, MediationAdRequest request,
            Object customEventExtra) {

        Log.d(TAG, "Request KuAD");

        // The earlier banner is destroyed and cleared, so only one banner object is held at a
        // time.
        if (mWSAdBanner != null) {
            mWSAdBanner.destroy();
            mWSAdBanner = null;
        }

        final int adSizeWidth = adSize.getWidthInPixels(activity);
        // The height is derived from the width as width × 0.15625, truncated to an int. For
        // example, a width of 640 pixels gives 100, and 320 gives 50.
        final int adSizeHeight =(int)(adSizeWidth*0.15625);

        mWSAdBanner = new WSAdBanner(activity);
        mWSAdBanner.setApplicationId(serverParameter);

        mWSAdBanner.setWSAdListener(new WSAdListener() {
            @Override
            public void onReceived() {
                // The view is fetched at the same width and height used for loading. Both were
                // captured as final locals so the listener can read them.
                listener.onReceivedAd(mWSAdBanner.getViewForSmartBanner(
                        adSizeWidth, adSizeHeight));
            }

            @Override
            public void onFailedToReceive() {
                listener.onFailedToReceiveAd();
            }
        });
        // Loads at the computed size with bottom gravity. The result arrives through the listener
        // set just above.
        mWSAdBanner.mediationLoadAd(adSizeWidth, adSizeHeight, Gravity.BOTTOM);
    }

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener listener,
            Activity activity, String label, String serverParameter, MediationAdRequest request,
            Object customEventExtra) {

        if (mWSAdInterstitial != null) {
            mWSAdInterstitial.destroy();
            mWSAdInterstitial = null;
        }
        // The previous interstitial was destroyed above, so a new one replaces it with the
        // listener attached before loadAd.
        mWSAdInterstitial = new WSAdInterstitial(activity, serverParameter);
        mWSAdInterstitial.setWSAdListener(new WSAdListener() {
            @Override
            public void onReceived() {
                listener.onReceivedAd();
            }

            @Override
            public void onFailedToReceive() {
                listener.onFailedToReceiveAd();
            }
        });
        mWSAdInterstitial.loadAd();

    }

    @Override
    public void showInterstitial() {
        // Shows the ad only when the interstitial reports it is ready; otherwise the call has no
        // effect.
        if (mWSAdInterstitial.isReady()) {
            mWSAdInterstitial.show();
        }
    }

    @Override
    public void destroy() {
        // Each object is destroyed and its field cleared, so a later request or destroy call does
        // not act on it again.
        if (mWSAdBanner != null) {
            mWSAdBanner.destroy();
            mWSAdBanner = null;
        }
        if (mWSAdInterstitial != null) {
            mWSAdInterstitial.destroy();
            mWSAdInterstitial = null;
        }
    }

}
