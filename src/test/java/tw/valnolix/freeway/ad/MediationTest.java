/*
 * Loads the app's custom ad events through the Google Mobile Ads CustomEventAdapter and logs each
 * listener callback as a word in heard. After every request the main looper is idled, so callbacks
 * posted there have arrived before heard is compared. A request with an empty parameter is
 * expected to fail. JUnit creates a new instance for each test, so heard and both listeners start
 * fresh every time.
 */
package tw.valnolix.freeway.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.customevent.CustomEventAdapter;
import com.google.ads.mediation.customevent.CustomEventServerParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The custom events as AdMob's mediation loads them: by class name, with a label and a parameter. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    /**
     * Holds callbacks in firing order; the asserts compare its toString, such as [received,
     * failed].
     */
    final List<String> heard = new ArrayList<>();
    final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Female is the only targeting value set; the banner test checks that it reaches the ad.
     */
    final MediationAdRequest female = new MediationAdRequest(null, AdRequest.Gender.FEMALE, null, false, null);

    final MediationBannerListener bannerListener = new MediationBannerListener() {
        public void onReceivedAd(MediationBannerAdapter<?, ?> a) { heard.add("received"); }
        public void onFailedToReceiveAd(MediationBannerAdapter<?, ?> a, AdRequest.ErrorCode e) { heard.add("failed"); }
        // Screen and click events are not logged for banners.
        public void onPresentScreen(MediationBannerAdapter<?, ?> a) { }
        public void onDismissScreen(MediationBannerAdapter<?, ?> a) { }
        public void onLeaveApplication(MediationBannerAdapter<?, ?> a) { }
        public void onClick(MediationBannerAdapter<?, ?> a) { }
    };

    final MediationInterstitialListener interstitialListener = new MediationInterstitialListener() {
        public void onReceivedAd(MediationInterstitialAdapter<?, ?> a) { heard.add("received"); }
        public void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> a, AdRequest.ErrorCode e) { heard.add("failed"); }
        // present is the only screen event logged, which makes showInterstitial visible in heard.
        public void onPresentScreen(MediationInterstitialAdapter<?, ?> a) { heard.add("present"); }
        public void onDismissScreen(MediationInterstitialAdapter<?, ?> a) { }
        public void onLeaveApplication(MediationInterstitialAdapter<?, ?> a) { }
    };

    /**
     * The adapter reads label, class_name and parameter; class_name must be the event's full class
     * name for the adapter to create it.
     */
    static CustomEventServerParameters params(Class<?> event, String parameter) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("label", "custom");
        map.put("class_name", event.getName());
        map.put("parameter", parameter);
        CustomEventServerParameters params = new CustomEventServerParameters();
        params.load(map);
        return params;
    }

    @Test
    public void taMediaBannerHandsOverSizeAndGender() throws Exception {
        CustomEventAdapter adapter = new CustomEventAdapter();
        adapter.requestBannerAd(bannerListener, activity, params(TAMediaBanner.class, "twm-banner"), AdSize.IAB_MRECT, female, null);
        shadowOf(Looper.getMainLooper()).idle();
        // IAB_MRECT is 300x250, so the banner text must name that size and the gender passed in.
        assertEquals("[received]", heard.toString());
        String shown = ((TextView) adapter.getBannerView()).getText().toString();
        assertTrue(shown, shown.contains("300x250") && shown.contains("gender=FEMALE"));

        // Reusing the adapter with an empty parameter appends failed after the earlier received.
        adapter.requestBannerAd(bannerListener, activity, params(TAMediaBanner.class, ""), AdSize.BANNER, female, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[received, failed]", heard.toString());
    }

    @Test
    public void interstitialsReachTheListener() throws Exception {
        for (Class<?> event : new Class<?>[] {TAMediaInterstitial.class, WSCustomAd.class}) {
            CustomEventAdapter adapter = new CustomEventAdapter();
            adapter.requestInterstitialAd(interstitialListener, activity, params(event, "id"), female, null);
            shadowOf(Looper.getMainLooper()).idle();
            adapter.showInterstitial();
            shadowOf(Looper.getMainLooper()).idle();
            adapter.requestInterstitialAd(interstitialListener, activity, params(event, ""), female, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first class logs received, present and failed; the second logs received and failed,
        // with no present after showInterstitial.
        assertEquals("[received, present, failed, received, failed]", heard.toString());
    }

    @Test
    public void wsBannerIsSizedFromTheSlot() throws Exception {
        CustomEventAdapter adapter = new CustomEventAdapter();
        adapter.requestBannerAd(bannerListener, activity, params(WSCustomAd.class, "ws-app"), AdSize.BANNER, female, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[received]", heard.toString());
        int width = AdSize.BANNER.getWidthInPixels(activity);
        // The height is 0.15625 of the slot width, truncated: a 320 px slot gives 50 px.
        assertEquals((int) (width * 0.15625), adapter.getBannerView().getLayoutParams().height);
    }
}
