/*
 * Checks that the road list shows 22 rows built from two road arrays and starts RoadView with the
 * tapped road's name and ids. Also checks that TrafficMap loads its fixed map address.
 */
package tw.valnolix.freeway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.valnolix.freeway.R;

@RunWith(RobolectricTestRunner.class)
public class RoadListTest {

    @Test
    public void listsBothArraysAndOpensTheTappedRoad() {
        RoadList activity = Robolectric.setupActivity(RoadList.class);
        ListView list = (ListView) activity.findViewById(R.id.listRoads);
        // 22 is the combined length of both arrays.
        assertEquals(22, list.getAdapter().getCount());

        android.view.View row = list.getAdapter().getView(15, null, list);
        assertEquals("台74線", ((TextView) row.findViewById(R.id.roadName)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.roadIcon)).getDrawable());

        list.performItemClick(row, 15, 15);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoadView.class.getName(), intent.getComponent().getClassName());
        assertEquals("台74線", intent.getStringExtra("RoadName"));
        assertEquals("74", intent.getStringExtra("RoadId1"));
        // Row 15 takes index 5 of expressway_id2_list, so the expressway rows begin ten rows in;
        // changing the number of rows before them moves this index.
        assertEquals(activity.getResources().getStringArray(R.array.expressway_id2_list)[5], intent.getStringExtra("RoadId2"));
    }

    @Test
    public void trafficMapLoadsTheLiveMap() {
        TrafficMap activity = Robolectric.setupActivity(TrafficMap.class);
        WebView map = (WebView) activity.findViewById(R.id.webView);
        // The shadow WebView records the requested address without any network access.
        assertEquals("http://1968.freeway.gov.tw/traffic/map", shadowOf(map).getLastLoadedUrl());
    }
}
