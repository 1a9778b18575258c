/*
 * Drives MainActivity under Robolectric, then inspects the intents it starts, the dialogs it shows
 * and what it stores in default SharedPreferences. start() builds and resumes the activity and
 * drains the main looper. nativeAdShowsWhenLoaded builds the activity itself so it can look at the
 * screen before that drain. The preference tests call start() repeatedly, and each run reads what
 * the previous one wrote, so their steps must keep this order.
 */
package tw.valnolix.freeway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.valnolix.freeway.activity.FavoriteExits;
import tw.valnolix.freeway.activity.RoadEvents;
import tw.valnolix.freeway.activity.RoadList;
import tw.valnolix.freeway.activity.TrafficMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Creates, starts and resumes the activity, then idles the main looper so dialogs and
     * callbacks posted during setup have run before any assertion.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsAndEachButtonOpensItsScreen() {
        MainActivity activity = start();
        // buttons[i] must open screens[i]; the arrays pair by index, so a new button needs its
        // screen at the same position.
        int[] buttons = {R.id.btnCCTV, R.id.btnTrafficMap, R.id.btnRoadEvents};
        Class<?>[] screens = {RoadList.class, TrafficMap.class, RoadEvents.class};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(activity.findViewById(buttons[i]).performClick());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void nativeAdShowsWhenLoaded() {
        // Only create() runs and the looper is not idled, so the native ad result has not been
        // delivered yet and the block is still GONE.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        View block = activity.findViewById(R.id.btnNativeAd);
        assertEquals(View.GONE, block.getVisibility());
        // Idling delivers the ad, which must make the block visible and fill its title, subtitle,
        // icon and ad mark.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals(activity.nativeAd.getAdTitle(), ((TextView) activity.findViewById(R.id.txtNadTitle)).getText().toString());
        assertEquals(activity.nativeAd.getAdSubtitle(), ((TextView) activity.findViewById(R.id.txtNadSubtitle)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgNadIcon)).getDrawable());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adMark)).getChildCount());
        assertTrue(block.hasOnClickListeners());
    }

    @Test
    public void optionsMenuOpensFacebookEtcFareAndFavourites() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.openFbPage);
        // Without the matching package installed, the menu item starts a web intent, which shows
        // in its https scheme.
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the shadow package manager reports that package as installed, the same menu item
        // starts an fb-scheme intent instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        shadowOf(activity).clickMenuItem(R.id.openFbPage);
        assertEquals("fb", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        shadowOf(activity).clickMenuItem(R.id.etcFare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The fare page is the first child of the AlertDialog's custom-view container, so this
        // lookup depends on that layout id.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("http://mfare.fetc.net.tw/", shadowOf(page).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.favoriteExits);
        assertEquals(FavoriteExits.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newFeatureTipStaysUntilAcknowledged() {
        // Robolectric gives each test a fresh application, so these preferences start empty and
        // the first start() shows the tip.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        start();
        ((AlertDialog) Wait.dialogTitled("[NEW!]新功能")).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button writes nothing, so the key stays absent and the tip comes back on the
        // next start.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.contains("NewFeatureTip05"));

        start();
        ((AlertDialog) Wait.dialogTitled("[NEW!]新功能")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button stores false; the default of true below makes the check fail if
        // nothing was written.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.getBoolean("NewFeatureTip05", true));

        start();
        // With the flag stored as false, the third start shows no dialog with that title.
        assertNull(Wait.dialogTitled("[NEW!]新功能"));
    }

    @Test
    public void oldUserIsWhoeverHasSeenTheFavouriteTip() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        start();
        // A first run ends with OldUser stored as false; the true default catches a missing key.
        assertFalse(pref.getBoolean("OldUser", true));

        // Sets up a user who has seen the favourite-exit tip: with OldUser removed and
        // FavoriteExitTip false, the next start records OldUser as true. commit() writes before
        // start() reads.
        pref.edit().remove("OldUser").putBoolean("FavoriteExitTip", false).commit();
        start();
        assertTrue(pref.getBoolean("OldUser", false));
    }
}
