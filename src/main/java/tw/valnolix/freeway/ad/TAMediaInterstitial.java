/*
 * Adapts an interstitial request from the Google Mobile Ads mediation layer to a
 * TWMInterstitialAd. requestInterstitialAd converts the targeting data, creates and loads the ad,
 * and passes each TWM listener event to the mediation listener. showInterstitial displays the
 * stored ad afterwards and does nothing if no request has created one. destroy releases nothing.
 */
package tw.valnolix.freeway.ad;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;
import com.taiwanmobile.pt.adp.view.TWMInterstitialAd;

public class TAMediaInterstitial implements CustomEventInterstitial {
    /**
     * Set by each requestInterstitialAd call and read by showInterstitial. It stays null until the
     * first request.
     */
    private TWMInterstitialAd interstitialAd = null;

    @Override
    public void destroy() {
    }

    /**
     * Works the same way as the banner conversion: only non-null birthday, age and gender are
     * copied. Any gender other than FEMALE or MALE is sent as UNKNOWN.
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

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener customListener,
            final Activity activity, final String label, final String serverParameter,
            MediationAdRequest request, final Object extra) {

        // Here serverParameter, not label, identifies the ad to the interstitial.
        interstitialAd = new TWMInterstitialAd(activity, serverParameter);

        interstitialAd.setAdListener(new TWMAdViewListener() {
            @Override
            public void onReceiveAd(TWMAd ad) {
                // Unlike the banner, no view is handed back. The mediation layer later calls
                // showInterstitial to display the ad.
                customListener.onReceivedAd();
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

        interstitialAd.loadAd(convertAdRequest(request));
    }

    @Override
    public void showInterstitial() {
        // A show call that comes before any request has no effect.
        if (interstitialAd != null)
            interstitialAd.show();
    }

}
