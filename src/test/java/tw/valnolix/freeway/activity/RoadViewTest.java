/*
 * Exercises RoadView, which loads a road's exits, cameras, mileages and speeds from the stub
 * FreewayServer into one ListView of exit rows and camera rows. CctvViewTest and FavoriteExitsTest
 * also use openRoad, list, exits and position. openRoad goes through RoadList so the intent
 * matches a real tap, then waits until the data has loaded. The tests cover speed colour bands, an
 * expressway's added exits across a refresh, saving a favourite, and the two error dialogs.
 */
package tw.valnolix.freeway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FreewayServer;
import tw.valnolix.freeway.R;
import tw.valnolix.freeway.Wait;
import tw.valnolix.freeway.model.RoadCCTV;
import tw.valnolix.freeway.model.RoadExit;
import tw.valnolix.freeway.model.RoadWay;

@RunWith(RobolectricTestRunner.class)
public class RoadViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FreewayServer.start();
    }

    /** Opens the road as RoadList does, and waits until its exits and speeds have loaded. */
    static RoadView openRoad(String roadName) throws Exception {
        RoadList list = Robolectric.setupActivity(RoadList.class);
        ListView roads = (ListView) list.findViewById(R.id.listRoads);
        int position = 0;
        // The name must be present: the loop has no upper bound and stops only on a match.
        while (!((RoadWay) roads.getAdapter().getItem(position)).name.equals(roadName))
            position++;
        roads.performItemClick(null, position, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        final RoadView view = Robolectric.buildActivity(RoadView.class, intent).setup().get();
        // Exits appear before their mileages, so a non-empty list is not enough; a mileage on exit
        // 0 shows the speed data has been merged in.
        Wait.until(() -> !exits(view).isEmpty() && exits(view).get(0).mileage != null);
        return view;
    }

    static ListView list(RoadView view) {
        return (ListView) view.findViewById(R.id.listRoadItems);
    }

    /**
     * Keeps only RoadExit items, so indices here are exit indices, not adapter positions.
     */
    static List<RoadExit> exits(RoadView view) {
        List<RoadExit> exits = new ArrayList<>();
        ListAdapter adapter = list(view).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof RoadExit)
                exits.add((RoadExit) adapter.getItem(i));
        return exits;
    }

    /**
     * Returns an adapter position, or -1 when no exit has that name.
     */
    static int position(RoadView view, String exitName) {
        ListAdapter adapter = list(view).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof RoadExit && ((RoadExit) adapter.getItem(i)).name.equals(exitName))
                return i;
        return -1;
    }

    static int bandColor(View row, int id) {
        // The band views must have a plain ColorDrawable background, or this cast fails.
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void listsExitsCamerasMileagesAndSpeeds() throws Exception {
        RoadView view = openRoad("國道1號");
        List<RoadExit> exits = exits(view);
        assertEquals("基隆端", exits.get(0).name);
        assertEquals("東湖", exits.get(exits.size() - 1).name);
        // The speed page ends with a row that holds no speeds; the last exit's mileage is read after it.
        assertEquals("11.9", exits.get(exits.size() - 1).mileage);
        assertEquals("3.2", exits.get(1).mileage);

        // Cameras hang off the exit before them; exit 0's first camera is the southbound one at
        // 0.5.
        RoadCCTV camera = exits.get(0).cctvsAfterExit.get(0);
        assertEquals("N1-S-0.5", camera.id);
        assertEquals(RoadCCTV.Direction.SOUTH, camera.direction);
        assertEquals("95", camera.speedL);

        // Bands by speed: 95/88 green, 72/65 yellow, 45/52 orange, 20/0 red and grey.
        ListView list = list(view);
        ListAdapter adapter = list.getAdapter();
        // Left and right band colours, written as 0xRRGGBB, for the camera row after each of exits
        // 0 to 3.
        int[][] expected = {{0x1B5E20, 0x1B5E20}, {0xCCCC00, 0xCCCC00}, {0xFF9800, 0xFF9800}, {0xF44336, 0x808080}};
        for (int e = 0; e < 4; e++) {
            View row = adapter.getView(position(view, exits.get(e).name) + 1, null, list);
            // Splits each value into channels. For example, 0xCCCC00 gives 0xCC from >> 16, 0xCC
            // from >> 8 & 255 and 0 from & 255. Color.rgb adds full alpha to match the drawable.
            assertEquals(Color.rgb(expected[e][0] >> 16, expected[e][0] >> 8 & 255, expected[e][0] & 255), bandColor(row, R.id.roadLeft));
            assertEquals(Color.rgb(expected[e][1] >> 16, expected[e][1] >> 8 & 255, expected[e][1] & 255), bandColor(row, R.id.roadRight));
        }
    }

    @Test
    public void roadOnlyOnThePublicHostLoads() throws Exception {
        RoadView view = openRoad("國道3號");
        List<RoadExit> exits = exits(view);
        // Four exits, with a mileage and a speed on exit 1, show that both kinds of data loaded
        // for this road.
        assertEquals(4, exits.size());
        assertEquals("4.8", exits.get(1).mileage);
        assertEquals("65", exits.get(1).cctvsAfterExit.get(0).speedL);
    }

    @Test
    public void expressway74GetsItsAddedExits() throws Exception {
        final RoadView view = openRoad("台74線");
        // Keeping the first exit object lets the wait tell a reloaded list from the old one by
        // identity.
        final RoadExit first = exits(view).get(0);
        // Names are checked after the first load and after one refresh; the refresh on the second
        // pass is only awaited, not checked.
        for (int load = 0; load < 2; load++) {
            List<String> names = new ArrayList<>();
            for (RoadExit exit : exits(view))
                names.add(exit.name);
            assertEquals("[快官, 彰化, 北屯一, 崇德, 潭子, 松竹, 太原, 太平, 大里一, 大里二, 霧峰]", names.toString());
            // A refresh keeps the added exits.
            shadowOf(view).clickMenuItem(R.id.refresh);
            Wait.until(() -> exits(view).get(0) != first && exits(view).get(0).mileage != null);
        }
    }

    @Test
    public void tappedExitIsSavedAsFavouriteAndFlagged() throws Exception {
        RoadView view = openRoad("國道1號");
        int position = position(view, "八堵");
        ListView list = list(view);
        // A tap on an exit row asks for confirmation before saving the exit.
        list.performItemClick(null, position, position);
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The entry is stored in the format FavoriteExits reads, and 3.2 is the mileage this exit
        // was loaded with.
        assertEquals("國道1號_,八堵_,3.2_|", PreferenceManager.getDefaultSharedPreferences(view)
                .getString("FavoriteExits", ""));
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.favoriteFlag).getVisibility());
        // Only the saved exit shows the flag; 汐止 keeps it GONE.
        assertEquals(View.GONE, list.getAdapter().getView(position(view, "汐止"), null, list)
                .findViewById(R.id.favoriteFlag).getVisibility());
    }

    @Test
    public void bothHostsFailingShowsTheErrorDialog() throws Exception {
        // The extras RoadList would set are built by hand; for this road the stub's responses must
        // end in the dialog titled 發生錯誤.
        Intent intent = new Intent().putExtra("RoadName", "國道9號").putExtra("RoadId1", "9").putExtra("RoadId2", "10090");
        Robolectric.buildActivity(RoadView.class, intent).setup();
        Wait.until(() -> Wait.dialogTitled("發生錯誤") != null);
    }

    @Test
    public void blockedPageShowsTheIpBlockedDialog() throws Exception {
        Intent intent = new Intent().putExtra("RoadName", "國道5號").putExtra("RoadId1", "5").putExtra("RoadId2", "10050");
        // The intent is built by hand the same way; this road's page must bring up the blocked
        // dialog, whose message must equal the ip_blocked_tip string.
        RoadView view = Robolectric.buildActivity(RoadView.class, intent).setup().get();
        Wait.until(() -> Wait.dialogTitled("IP遭到封鎖") != null);
        TextView message = (TextView) Wait.dialogTitled("IP遭到封鎖").findViewById(android.R.id.message);
        assertEquals(view.getString(R.string.ip_blocked_tip), message.getText().toString());
    }
}
