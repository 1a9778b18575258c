/*
 * Lists the user's saved favourite exits and lets them open one or remove it. onCreate builds the
 * known roads from resource arrays, freeway entries first and then expressway ones, and binds the
 * adapter to favoriteExits. onResume rebuilds that list from the "FavoriteExits" preference string
 * by matching each saved road name against those roads. A tap opens RoadView at the chosen exit. A
 * confirmed long press removes the exit and writes the whole list back to the same preference in
 * the same format. The banner ad is added only when the "OldUser" flag is false.
 */
package tw.valnolix.freeway.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.adapter.FavoriteExitsAdapter;
import tw.valnolix.freeway.model.RoadExit;
import tw.valnolix.freeway.model.RoadWay;
import tw.valnolix.freeway.util.GAUtil;

public class FavoriteExits extends AppCompatActivity {
    AdView adView;

    FavoriteExitsAdapter adapter;
    /**
     * Every road known from resources. It is used only to turn saved road names back into RoadWay
     * objects.
     */
    ArrayList<RoadWay> roadWays = new ArrayList<>();
    /**
     * Backing list of the adapter. It is changed in place and then notifyDataSetChanged is called,
     * so the list object itself is never replaced.
     */
    ArrayList<RoadExit> favoriteExits = new ArrayList<>();

    AdapterView.OnItemClickListener listExits_Click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes favoriteExits directly because the adapter was built on that same
            // list.
            RoadExit exit = favoriteExits.get(position);
            RoadWay roadWay = exit.roadWay;
            Intent intent = new Intent(FavoriteExits.this, RoadView.class);
            intent.putExtra("RoadName", roadWay.name);
            intent.putExtra("RoadId1", roadWay.id1);
            intent.putExtra("RoadId2", roadWay.id2);
            intent.putExtra("InitialExit", exit.name);
            FavoriteExits.this.startActivity(intent);

            GAUtil.sendEvent(FavoriteExits.this, "常用列表", "查詢", roadWay.name + "/" + exit.name);
        }
    };

    AdapterView.OnItemLongClickListener listExits_LongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            final RoadExit exit = favoriteExits.get(i);
            // The index is copied into a final local, so the dialog callback removes the entry
            // that was long-pressed.
            final int index = i;

            AlertDialog.Builder dialog = new AlertDialog.Builder(FavoriteExits.this);
            dialog.setMessage("確定要從常用清單移除「" + exit.name + "」？");
            dialog.setCancelable(true);
            dialog.setNegativeButton("取消", null);
            dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    favoriteExits.remove(index);
                    adapter.notifyDataSetChanged();

                    //移除後立即儲存
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FavoriteExits.this);
                    // Serialises every remaining exit as road name, exit name and mileage, joined
                    // by "_," and ended by "_|". For example, road R, exit E and mileage 5 give
                    // "R_,E_,5_|". An empty list stores an empty string, which onResume reads back
                    // as no favourites.
                    String strFavoriteExits = "";
                    for (RoadExit exit : favoriteExits)
                        strFavoriteExits += String.format("%s_,%s_,%s_|", exit.roadWay.name, exit.name, exit.mileage);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("FavoriteExits", strFavoriteExits);
                    // commit writes synchronously, so the stored list matches the screen before
                    // the dialog callback returns.
                    editor.commit();
                }
            });
            dialog.show();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_exits);
        setTitle("常用交流道");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        //讀入道路
        String[] fwRoadNames = getResources().getStringArray(R.array.freeway_name_list);
        String[] fwRoadDescs = getResources().getStringArray(R.array.freeway_desc_list);
        String[] fwRoadIds1 = getResources().getStringArray(R.array.freeway_id1_list);
        String[] fwRoadIds2 = getResources().getStringArray(R.array.freeway_id2_list);
        String[] ewRoadNames = getResources().getStringArray(R.array.expressway_name_list);
        String[] ewRoadDescs = getResources().getStringArray(R.array.expressway_desc_list);
        String[] ewRoadIds1 = getResources().getStringArray(R.array.expressway_id1_list);
        String[] ewRoadIds2 = getResources().getStringArray(R.array.expressway_id2_list);
        int i;
        // The four arrays of each group are read in parallel by index, and the loop runs to the
        // length of the name array. Each desc and id array must therefore be at least as long as
        // its name array.
        for (i = 0; i < fwRoadNames.length; i++) {
            RoadWay roadWay = new RoadWay(this, fwRoadNames[i], fwRoadDescs[i], fwRoadIds1[i], fwRoadIds2[i]);
            roadWays.add(roadWay);
        }
        for (i = 0; i < ewRoadNames.length; i++) {
            RoadWay roadWay = new RoadWay(this, ewRoadNames[i], ewRoadDescs[i], ewRoadIds1[i], ewRoadIds2[i]);
            roadWays.add(roadWay);
        }

        // The adapter shares favoriteExits, so onResume can refill that list and just notify.
        adapter = new FavoriteExitsAdapter(this, favoriteExits);
        ListView listExits = (ListView)findViewById(R.id.listExits);
        listExits.setAdapter(adapter);
        listExits.setOnItemClickListener(listExits_Click);
        listExits.setOnItemLongClickListener(listExits_LongClick);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ads are skipped for users flagged OldUser in the default preferences.
        if (!pref.getBoolean("OldUser", false)) {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_key_favorite_exits));
            adView.setAdSize(AdSize.SMART_BANNER);
            ((ViewGroup) findViewById(R.id.ADView)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, so changes made to the stored string while this
        // screen was paused show up on return.
        favoriteExits.clear();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String strFavoriteExits = pref.getString("FavoriteExits", "");

        // Splitting "R_,E_,5_|" on the record end yields ["R_,E_,5"], which splits on "_," into
        // three fields. A stored empty string yields one empty record with a single field, and the
        // length check below skips it.
        String[] arrayExits = strFavoriteExits.split("_\\|");
        for (String s : arrayExits) {
            String[] arrayExitInfo = s.split("_,");
            // Records with fewer than three fields are ignored, and any fields after the third are
            // not read.
            if (arrayExitInfo.length >= 3) {
                //取得道路資訊
                for (RoadWay roadWay : roadWays) {
                    if (roadWay.name.equals(arrayExitInfo[0])) {
                        RoadExit exit = new RoadExit(arrayExitInfo[1], roadWay);
                        exit.mileage = arrayExitInfo[2];
                        favoriteExits.add(exit);
                    }
                }
            }
        }
        // The toast only tells the user the list is empty; the adapter is still notified below.
        if (favoriteExits.size() == 0)
            Toast.makeText(this, R.string.no_favorite_exits_tip, Toast.LENGTH_LONG).show();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();

        GAUtil.sendScreenView(this, "常用交流道");
    }

    @Override
    protected void onDestroy() {
        if(adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
