/*
 * Checks the road-events screen against the stub server's incident feed. It covers the incident
 * list, the road spinner, each row's title, time and coloured info, and filtering by the chosen
 * road. The spinner adapter is set only once the feed has loaded, so the test waits for it before
 * counting.
 */
package tw.valnolix.freeway.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FreewayServer;
import tw.valnolix.freeway.R;
import tw.valnolix.freeway.Wait;

@RunWith(RobolectricTestRunner.class)
public class RoadEventsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FreewayServer.start();
    }

    @Test
    public void listsIncidentsAndFiltersThemByRoad() throws Exception {
        RoadEvents activity = Robolectric.setupActivity(RoadEvents.class);
        final ListView list = (ListView) activity.findViewById(R.id.listEvents);
        final AppCompatSpinner spinner = (AppCompatSpinner) activity.findViewById(R.id.roadNameSpinner);
        Wait.until(() -> spinner.getAdapter() != null);
        // Both counts are five: five incidents, and five spinner entries, where entry 0 turns out
        // to be the unfiltered choice.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(5, spinner.getAdapter().getCount());

        View row = list.getAdapter().getView(3, null, list);
        assertEquals("台74 東向2.0K", ((TextView) row.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals("10:05", ((TextView) row.findViewById(R.id.eventTime)).getText().toString());
        TextView info = (TextView) row.findViewById(R.id.eventInfo);
        assertEquals("散落物", info.getText().toString());
        // The info colour varies by incident: row 3 is drawn red and row 1 orange.
        assertEquals(Color.RED, info.getCurrentTextColor());
        info = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.eventInfo);
        assertEquals(Color.parseColor("#FFA500"), info.getCurrentTextColor());

        // Entry 1 narrows the list to that road's two incidents; entry 0 brings all five back.
        spinner.setSelection(1);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("國1 南向10.0K", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.eventTitle)).getText().toString());
        spinner.setSelection(0);
        Wait.until(() -> list.getAdapter().getCount() == 5);
    }
}
