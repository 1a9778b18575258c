/*
 * Reads roads from two groups of four parallel string arrays, freeways first and then expressways,
 * into one list that both the inline adapter and the click listener index by position. A tap
 * passes that road's name and both ids to RoadView as extras. Each start logs a screen view, and
 * the up arrow closes the screen.
 */
package tw.valnolix.freeway.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.model.RoadWay;
import tw.valnolix.freeway.util.GAUtil;

/**
 * Lists the freeways and then the expressways from the road arrays; a tap opens that road's
 * RoadView.
 */
public class RoadList extends AppCompatActivity {
    /**
     * Filled only in onCreate; its order is the order shown, so a list position is also an index
     * here.
     */
    ArrayList<RoadWay> roadWays = new ArrayList<>();

    AdapterView.OnItemClickListener listRoads_Click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position maps straight to a list index because the adapter has no header rows
            // and counts this same list.
            RoadWay roadWay = roadWays.get(position);
            Intent intent = new Intent(RoadList.this, RoadView.class);
            intent.putExtra("RoadName", roadWay.name);
            intent.putExtra("RoadId1", roadWay.id1);
            intent.putExtra("RoadId2", roadWay.id2);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_list);
        setTitle("即時路況監視器");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        //讀入道路：每組為名稱、說明、兩個代碼
        int[][] groups = {
                {R.array.freeway_name_list, R.array.freeway_desc_list, R.array.freeway_id1_list, R.array.freeway_id2_list},
                {R.array.expressway_name_list, R.array.expressway_desc_list, R.array.expressway_id1_list, R.array.expressway_id2_list}
        };
        // Within a group, index i of every array describes one road. The names array sets the loop
        // length, so a shorter description or id array throws ArrayIndexOutOfBoundsException, and
        // extra entries in a longer one are ignored. For example, with 3 freeway names and 2
        // expressway names the list holds 5 roads, and position 3 is the first expressway.
        Resources res = getResources();
        for (int[] group : groups) {
            String[] names = res.getStringArray(group[0]);
            String[] descs = res.getStringArray(group[1]);
            String[] ids1 = res.getStringArray(group[2]);
            String[] ids2 = res.getStringArray(group[3]);
            for (int i = 0; i < names.length; i++)
                roadWays.add(new RoadWay(this, names[i], descs[i], ids1[i], ids2[i]));
        }

        ListView listRoads = (ListView) findViewById(R.id.listRoads);
        listRoads.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return roadWays.size();
            }

            @Override
            public Object getItem(int i) {
                return roadWays.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The id is just the position, since the list never changes after onCreate.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled row is reused as is; every field is overwritten below, so no stale
                // text or icon remains.
                if (view == null)
                    view = getLayoutInflater().inflate(R.layout.list_item_road, viewGroup, false);
                RoadWay roadWay = roadWays.get(i);
                ((ImageView) view.findViewById(R.id.roadIcon)).setImageDrawable(roadWay.icon);
                ((TextView) view.findViewById(R.id.roadName)).setText(roadWay.name);
                ((TextView) view.findViewById(R.id.roadDesc)).setText(roadWay.desc);
                return view;
            }
        });
        listRoads.setOnItemClickListener(listRoads_Click);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GAUtil.sendScreenView(this, "道路列表");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled above; it closes this screen rather than opening a
        // parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
