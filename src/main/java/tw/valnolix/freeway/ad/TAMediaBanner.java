/*
 * Adapts a banner request from the Google Mobile Ads mediation layer to a TWMAdView.
 * requestBannerAd converts the requested size and the targeting data, builds the view, and passes
 * each TWM listener event to the mediation listener. The view is kept in adView so that destroy
 * can release it later. destroy does nothing until a request has been made.
 */
package tw.valnolix.freeway.ad;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;

public class TAMediaBanner implements CustomEventBanner {

    private static final String TAG = "TAMediaBanner";

    /**
     * Holds the view created by the latest requestBannerAd call, and each request overwrites it.
     * It stays null until the first request, which is why destroy checks it.
     */
    private TWMAdView adView = null;

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Copies birthday, age and gender only when they are set, so null fields keep whatever
     * TWMAdRequest has by default. Any gender other than FEMALE or MALE is sent as UNKNOWN.
     */
    private TWMAdRequest convertAdRequest(final MediationAdRequest request) {
        TWMAdRequest adRequest = new TWMAdRequest();
        if (request.getBirthday() != null) {
            adRequest.setBirthday(request.getBirthday());
        }
        if (request.getAgeInYears() != null) {
            adRequest.setAge(request.getAgeInYears());
        }
        if (request.getGender() != null) {
            if (request.getGender().equals(AdRequest.Gender.FEMALE)) {
                adRequest.setGender(TWMAdRequest.Gender.FEMALE);
            } else if (request.getGender().equals(AdRequest.Gender.MALE)) {
                adRequest.setGender(TWMAdRequest.Gender.MALE);
            } else {
                adRequest.setGender(TWMAdRequest.Gender.UNKNOWN);
            }
        }
        return adRequest;
    }

    /**
     * Maps the five standard sizes that have a TWM counterpart one to one. Any other size, such as
     * a custom one, falls back to TWMAdSize.BANNER.
     */
    private TWMAdSize convertAdSize(final AdSize adSize) {
        return adSize.equals(AdSize.SMART_BANNER) ? TWMAdSize.SMART_BANNER
                : adSize.equals(AdSize.BANNER) ? TWMAdSize.BANNER
                        : adSize.equals(AdSize.IAB_BANNER) ? TWMAdSize.IAB_BANNER
                                : adSize.equals(AdSize.IAB_MRECT) ? TWMAdSize.IAB_MRECT
                                        : adSize.equals(AdSize.IAB_LEADERBOARD) ? TWMAdSize.IAB_LEADERBOARD
                                                : TWMAdSize.BANNER;
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener customListener,
            final Activity activity, final String serverParameter, final String label,
            final AdSize adSize, final MediationAdRequest request, final Object extras) {
        Log.d(TAG, "Request TAMedia AD");
        Log.d(TAG, "requestBannerAd(" + label + "/" + serverParameter + ") invoked!!");

        // The size is converted before the view is built, and label is passed as the third
        // constructor argument.
        adView = new TWMAdView(activity, convertAdSize(adSize), label);

        adView.setAdListener(new TWMAdViewListener() {

            @Override
            public void onReceiveAd(TWMAd ad) {
                // The mediation layer gets adView itself as the banner to display, so the field
                // must still hold this request's view when the callback runs.
                customListener.onReceivedAd(adView);
            }

            @Override
            public void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode) {
                customListener.onFailedToReceiveAd();
            }

            @Override
            public void onPresentScreen(TWMAd ad) {
                customListener.onPresentScreen();
            }

            @Override
            public void onDismissScreen(TWMAd ad) {
                customListener.onDismissScreen();
            }

            @Override
            public void onLeaveApplication(TWMAd ad) {
                customListener.onLeaveApplication();
            }
        });

        // The listener is attached before loading, so the outcome of this load is reported through
        // customListener.
        adView.loadAd(convertAdRequest(request));
    }
}
