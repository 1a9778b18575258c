/*
 * Downloads the current list of freeway incidents, shows them in a list and filters them by road
 * with a spinner. onCreate wires the spinner and adapter, shows a progress dialog and starts
 * GetRoadEvents; the refresh menu item does the same again. The worker thread reads the page and
 * pulls each incident's road, mileage, direction, time and text out of the markup by string
 * searching. It posts every change to events onto the UI thread, ending with a runnable that
 * notifies the adapter, dismisses the dialog and fills the spinner with "全部" plus each road seen.
 * An interstitial ad is loaded at most once per hour slot and shown when the user leaves via back
 * or up.
 */
package tw.valnolix.freeway.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.adapter.RoadEventsAdapter;
import tw.valnolix.freeway.model.RoadEvent;
import tw.valnolix.freeway.util.GAUtil;

public class RoadEvents extends AppCompatActivity {
    private AdView adView;

    private ProgressDialog pd;
    /**
     * Full incident list. It is only changed from runnables posted to the UI thread, and the
     * adapter is pointed back at it before each reload.
     */
    private ArrayList<RoadEvent> events = new ArrayList<>();
    private RoadEventsAdapter adapter;
    private AppCompatSpinner spinner;
    /**
     * Stays null when an interstitial was already shown during the current hour slot, so
     * showInterstitialAd then does nothing.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_events);
        setTitle("即時路況事件");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        spinner = (AppCompatSpinner) findViewById(R.id.roadNameSpinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("SELECT");
                // Position 0 is the "全部" entry that GetRoadEvents inserts first, and it means no
                // filter.
                if (i == 0)  //全部
                    adapter.setData(events);
                else {
                    // The spinner's road names come from the same roadName values, so equality
                    // matching finds every event of that road. The filtered copy replaces the
                    // adapter data, but events itself is left untouched.
                    String selectedRoad = (String) spinner.getAdapter().getItem(i);
                    ArrayList<RoadEvent> temp = new ArrayList<>();
                    for (RoadEvent e : events) {
                        if (e.roadName.equals(selectedRoad))
                            temp.add(e);
                    }
                    adapter.setData(temp);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ListView listEvents = (ListView)findViewById(R.id.listEvents);
        adapter = new RoadEventsAdapter(this, events);
        listEvents.setAdapter(adapter);

        pd = new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("載入中，請稍候");
        // With a null listener, the cancel button only closes the dialog. The download thread
        // keeps running and dismisses the dialog again when it finishes.
        pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        pd.show();

        new GetRoadEvents().start();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ads are skipped for users flagged OldUser in the default preferences.
        if(!pref.getBoolean("OldUser", false)) {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_key_road_events));
            adView.setAdSize(AdSize.SMART_BANNER);
            ((ViewGroup) findViewById(R.id.ADView)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }

        //Interstitial Ad
        Calendar c = Calendar.getInstance();
        // This key changes with the hour. For example, day 100 at 15:00 gives 2415. The
        // interstitial is loaded only when the key differs from the one stored the last time it
        // was shown.
        int t = c.get(Calendar.DAY_OF_YEAR) * 24 + c.get(Calendar.HOUR_OF_DAY);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The default -1 never equals a computed key, since the smallest key is 24 (day 1, hour
        // 0), so the first launch always loads the ad.
        if (pref.getInt("InterstitialAdLastShown", -1) != t) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_key_road_events_i));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        GAUtil.sendEvent(this, "路況事件", "查看路況事件", null);
    }

    private void showInterstitialAd() {
        // Nothing is shown or recorded until the ad has finished loading, so leaving early neither
        // shows it nor uses up the hour's slot.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

            Calendar c = Calendar.getInstance();
            // Same day-and-hour key as in onCreate. Storing it stops onCreate from loading another
            // interstitial until the hour changes.
            int t = c.get(Calendar.DAY_OF_YEAR) * 24 + c.get(Calendar.HOUR_OF_DAY);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("InterstitialAdLastShown", t);
            editor.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        GAUtil.sendScreenView(this, "路況事件");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_road_events, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The ad is shown before finish, so leaving by the up arrow behaves like the back
            // button.
            showInterstitialAd();
            finish();
            res = true;
        } else {
            // Refresh reuses the same dialog and starts a new fetch thread. The superclass result
            // is still returned for this item.
            if (id == R.id.refresh) {
                pd.show();
                new GetRoadEvents().start();
            }
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onBackPressed() {
        showInterstitialAd();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if(adView != null)
            adView.destroy();
        // Dismissing here keeps the dialog from outliving the activity window if a fetch is still
        // running.
        if (pd != null)
            pd.dismiss();
        super.onDestroy();
    }

    //下載資料，解析後輸出
    class GetRoadEvents extends Thread {
        @Override
        public void run() {
            try {
                URL url = new URL("http://1968.freeway.gov.tw/incident/getallincs");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                InputStream is = conn.getInputStream();
                // Lines are appended without separators, so the parser below sees the whole page
                // as one string.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null)
                    sb.append(line);
                br.close();

                //清除原有資料
                RoadEvents.this.runOnUiThread(new Runnable() {
                    // runOnUiThread called from this worker thread queues runnables in order, so
                    // this clear runs before any of the adds posted below. Pointing the adapter
                    // back at events also undoes any road filter.
                    @Override
                    public void run() {
                        adapter.setData(events);
                        events.clear();
                    }
                });

                //剖析字串
                String result = sb.toString();

                //IP被封鎖
                if (result.contains("Blocked because of IPS attack")) {
                    // On a blocked-IP page a dialog is shown, but parsing still continues. A page
                    // without incident markers simply leaves the list empty.
                    RoadEvents.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                AlertDialog.Builder b = new AlertDialog.Builder(RoadEvents.this);
                                b.setTitle("IP遭到封鎖");
                                b.setMessage(getString(R.string.ip_blocked_tip));
                                b.setNegativeButton("確定", null);
                                b.show();
                            }
                        }
                    });
                    GAUtil.sendEvent(RoadEvents.this, "路況事件", "錯誤", "IP被封鎖");
                }

                //尋找道路資訊
                final ArrayList<String> roads = new ArrayList<>();
                // index only moves forward through the page. Each pass starts at an "inc_free"
                // marker and jumps from one field marker to the next.
                int index = 0;
                while (result.indexOf("inc_free", index) != -1) {
                    final RoadEvent event = new RoadEvent();

                    // Each field is the text between a marker and the next "<". The road name
                    // follows "absmiddle" and then "<a>", with +3 skipping that tag; the other
                    // fields follow the ">" after inc_miles, inc_dir, inc_time and inc_info. For
                    // example, "inc_dir\">X</td>" gives "X".
                    index = result.indexOf("absmiddle", index);

                    index = result.indexOf("<a>", index) + 3;
                    event.roadName = result.substring(index, result.indexOf("<", index));
                    // Keeps distinct road names in order of first appearance for the spinner.
                    if (!roads.contains(event.roadName))
                        roads.add(event.roadName);

                    index = result.indexOf("inc_miles", index);
                    index = result.indexOf(">", index) + 1;
                    event.miles = result.substring(index, result.indexOf("<", index));

                    index = result.indexOf("inc_dir", index);
                    index = result.indexOf(">", index) + 1;
                    event.direction = result.substring(index, result.indexOf("<", index));

                    index = result.indexOf("inc_time", index);
                    index = result.indexOf(">", index) + 1;
                    event.time = result.substring(index, result.indexOf("<", index));

                    index = result.indexOf("inc_info", index);
                    index = result.indexOf(">", index) + 1;
                    event.info = result.substring(index, result.indexOf("<", index));

                    System.out.printf("道路:%s\n里程:%s\n方向:%s\n時間:%s\n資訊:%s\n", event.roadName, event.miles, event.direction, event.time, event.info);
                    // Each parsed event is appended on the UI thread, after the clear queued
                    // above.
                    RoadEvents.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            events.add(event);
                        }
                    });
                }

                // Posted last, so every queued add has run before the adapter is notified.
                RoadEvents.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        pd.dismiss();

                        // "全部" is inserted at position 0, which the spinner listener treats as
                        // showing all events.
                        roads.add(0, "全部");
                        String[] roadsArray = new String[roads.size()];
                        for (int i = 0; i < roadsArray.length; i++)
                            roadsArray[i] = roads.get(i);
                        ArrayAdapter<String> aa = new ArrayAdapter<>(RoadEvents.this, R.layout.support_simple_spinner_dropdown_item, roadsArray);
                        // A new adapter replaces the previous road list, so roads that no longer
                        // have incidents disappear from the filter.
                        spinner.setAdapter(aa);
                    }
                });
            } catch (final Exception e) {
                // Any exception from the download or the parsing lands here. The progress dialog
                // is closed and an error alert is shown.
                e.printStackTrace();
                RoadEvents.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isFinishing prevents showing a dialog on an activity that is closing.
                        if (!isFinishing()) {
                            pd.dismiss();
                            AlertDialog.Builder b = new AlertDialog.Builder(RoadEvents.this);
                            b.setTitle("發生錯誤");
                            b.setMessage("請檢查網路狀態或稍後再嘗試");
                            b.setNegativeButton("確定", null);
                            b.show();
                        }
                    }
                });
                GAUtil.sendEvent(RoadEvents.this, "路況事件", "錯誤", "無法載入資料");
            }
        }
    }
}
