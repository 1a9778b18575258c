/*
 * Tests the favourite-exits screen. It reads one preference string of entries, each holding road,
 * exit name and mileage, with every field ending in _, fields joined by commas and each entry
 * closed by |. A tap starts RoadView aimed at the stored exit. A confirmed long press removes the
 * entry and writes the shorter string back. An empty store shows a tip toast.
 */
package tw.valnolix.freeway.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FreewayServer;
import tw.valnolix.freeway.R;
import tw.valnolix.freeway.Wait;

@RunWith(RobolectricTestRunner.class)
public class FavoriteExitsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FreewayServer.start();
    }

    static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tapOpensTheRoadAtTheExit() throws Exception {
        pref().edit().putString("FavoriteExits", "國道1號_,汐止_,8.2_|台74線_,彰化_,3.1_|").commit();
        FavoriteExits activity = Robolectric.setupActivity(FavoriteExits.class);
        ListView list = (ListView) activity.findViewById(R.id.listExits);
        // Rows follow stored order, so row 1 shows the second entry's exit.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("彰化", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.exitName)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("汐止", intent.getStringExtra("InitialExit"));
        // RoadId1 is not part of the entry; it is derived from the stored road name.
        assertEquals("1", intent.getStringExtra("RoadId1"));
        final RoadView road = Robolectric.buildActivity(RoadView.class, intent).setup().get();
        final ListView roadList = RoadViewTest.list(road);
        // The > 0 check matters because position returns -1 when the exit is absent, and that
        // could equal an unset selection.
        Wait.until(() -> roadList.getSelectedItemPosition() == RoadViewTest.position(road, "汐止")
                && roadList.getSelectedItemPosition() > 0);
    }

    @Test
    public void longPressRemovesAndSaves() {
        pref().edit().putString("FavoriteExits", "國道1號_,汐止_,8.2_|台74線_,彰化_,3.1_|").commit();
        FavoriteExits activity = Robolectric.setupActivity(FavoriteExits.class);
        ListView list = (ListView) activity.findViewById(R.id.listExits);
        // Long-pressing the first entry opens a confirmation; its positive button does the
        // removal.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // Only the second entry remains, saved in the same format with its closing |.
        assertEquals("台74線_,彰化_,3.1_|", pref().getString("FavoriteExits", null));
    }

    @Test
    public void noneSavedShowsTheTip() {
        // No FavoriteExits value is written in this test, so the screen starts with nothing saved.
        FavoriteExits activity = Robolectric.setupActivity(FavoriteExits.class);
        assertEquals(activity.getString(R.string.no_favorite_exits_tip), ShadowToast.getTextOfLatestToast());
    }
}
