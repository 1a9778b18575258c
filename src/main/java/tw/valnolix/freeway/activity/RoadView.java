/*
 * Shows one freeway as a scrollable list of interchanges and camera rows, filled by background
 * threads and then updated with speeds. onCreate reads the road name and two road ids from the
 * intent and starts GetExitAndCctvList. That thread fetches an HTML table, turns it into RoadExit
 * and RoadCCTV items and, once done, starts GetTrafficSpeed, which attaches mileages and
 * left/right speeds to the exits and the rows after them. Each thread tries a first server with
 * 30-second timeouts and, on failure, falls back to a second server with 120-second timeouts. The
 * item list, the exit map and the adapter are shared by these threads and the UI thread, and list
 * changes are posted through runOnUiThread. Tapping a camera opens CctvView, tapping an exit
 * stores it as a favorite, and banner, interstitial and rating prompts are handled around
 * navigation.
 */
package tw.valnolix.freeway.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hotchemi.android.rate.AppRate;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.adapter.RoadViewAdapter;
import tw.valnolix.freeway.model.RoadCCTV;
import tw.valnolix.freeway.model.RoadExit;
import tw.valnolix.freeway.model.RoadItem;
import tw.valnolix.freeway.model.RoadWay;
import tw.valnolix.freeway.util.GAUtil;

public class RoadView extends AppCompatActivity {

    /**
     * Used in camera titles and favorite records, and compared against 國道1號 and 國道3號 to decide
     * whether the exit picker starts with a region list.
     */
    private String roadName;

    /**
     * Put into the exit-and-camera list request; the value "74" turns on the exit renaming and the
     * appended exits for that road.
     */
    private String roadId1;

    /**
     * Put only into the speed request.
     */
    private String roadId2;

    private ListView listRoadItems;

    private ProgressDialog pd;

    /**
     * Handed to every RoadExit created in this class.
     */
    private RoadWay roadWay;

    /**
     * Backing list of the adapter; the background threads change it only through runOnUiThread, so
     * rows appear in the order they were parsed.
     */
    private ArrayList<RoadItem> roadItems = new ArrayList<RoadItem>();

    private RoadViewAdapter adapter;

    private AdView adView;

    /**
     * Maps exit name to RoadExit; filled while parsing the camera list and read by GetTrafficSpeed
     * to match speed sections and by the jump to an initial exit.
     */
    private HashMap<String, RoadExit> exitMap = new HashMap<>();

    /**
     * True until the first successful list load finishes, so later refreshes skip the initial-exit
     * jump and the exit picker.
     */
    private boolean initialLoading = true;

    private InterstitialAd mInterstitialAd;

    /**
     * showAD is set when a camera page is opened so the next onResume tries the interstitial;
     * adShowed limits the interstitial to one showing per activity instance.
     */
    private boolean showAD = false;
    private boolean adShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The extras are read without null checks, and roadId1 is later dereferenced with equals,
        // so callers must supply RoadId1.
        Intent intent = getIntent();
        roadName = intent.getStringExtra("RoadName");
        roadId1 = intent.getStringExtra("RoadId1");
        roadId2 = intent.getStringExtra("RoadId2");

        roadWay = new RoadWay(this, roadName, "", roadId1, roadId2);

        setTitle(roadName);

        // init adapter
        adapter = new RoadViewAdapter(this, roadItems);

        // init views
        listRoadItems = (ListView) findViewById(R.id.listRoadItems);
        listRoadItems.setAdapter(adapter);
        listRoadItems.setOnItemClickListener(listRoadItems_Click);

        SegmentedGroup segShowType = (SegmentedGroup) findViewById(R.id.segShowType);
        segShowType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Toggling only flips the adapter flag and redraws, with no reload; speed-only
                // mode also stops taps from opening camera pages.
                adapter.showSpeedOnly = (checkedId == R.id.rbShowSpeedOnly);
                adapter.notifyDataSetChanged();
            }
        });
        
        // init dialogs
        pd = new ProgressDialog(this);
        // The negative button has no listener, so cancelling only hides the dialog while the load
        // thread keeps running and still dismisses it later.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("載入中，請稍候");
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);

        // loading
        pd.show();
        // Starts with the first server; the thread falls back to the second one by itself.
        new GetExitAndCctvList(false).start();

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The tip appears on each launch until its positive button stores false; closing it any
        // other way leaves the flag at true.
        if (pref.getBoolean("FavoriteExitTip", true)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("「常用交流道」功能");
            dialog.setMessage(R.string.favorite_exits_tip);
            dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("FavoriteExitTip", false);
                    editor.commit();
                }
            });
            dialog.show();
        }

        final boolean oldUser = pref.getBoolean("OldUser", false);
        // The banner is built only for users not flagged OldUser; otherwise adView stays null,
        // which onDestroy checks.
        if (!oldUser) {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_key_road_view));
            adView.setAdSize(AdSize.SMART_BANNER);

            ViewGroup layout = (ViewGroup) findViewById(R.id.ADView);
            layout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        Calendar c = Calendar.getInstance();
        // The key is day-of-year * 24 + hour-of-day, so day 35 at 14:00 gives 854; the interstitial
        // is only loaded when this differs from the value stored the last time one was shown.
        final int t = c.get(Calendar.DAY_OF_YEAR) * 24 + c.get(Calendar.HOUR_OF_DAY);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (settings.getInt("InterstitialAdLastShown", -1) != t) {
            // When skipped, mInterstitialAd stays null, and showInterstitialAd checks for that
            // before showing anything.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_key_road_view_i));

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        GAUtil.sendEvent(this, "即時影像", "查看道路", getTitle().toString());
    }

    /**
     * Downloads and parses the exit and camera table into roadItems and exitMap, then, on the UI
     * thread, starts GetTrafficSpeed and handles the first-load selection.
     */
    class GetExitAndCctvList extends Thread {
        boolean usePublicServer;
        GetExitAndCctvList(boolean usePublicServer) {
            this.usePublicServer = usePublicServer;
        }
        @Override
        public void run() {
            try {
                URL url;
                if (usePublicServer) {
                    System.out.println("use public");
                    url = new URL("http://pda.freeway.gov.tw/m/service/CctvList.ashx?area=all&roadId=" + roadId1);
                } else {
                    System.out.println("use private");
                    url = new URL("http://app.roadinfo.example/freeway/roadInfo1/" + roadId1 + ".htm");
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // The first server gets 30-second connect and read timeouts, the second 120
                // seconds.
                conn.setConnectTimeout(usePublicServer ? 120000 : 30000);
                conn.setReadTimeout(usePublicServer ? 120000 : 30000);
                conn.connect();
                // A non-200 reply from the first server hands the work to a new thread on the
                // second server; the second server's status is not checked here, so an error only
                // reaches the catch block if reading throws.
                if (!usePublicServer && conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    new GetExitAndCctvList(true).start();
                    return ;
                }

                InputStream is = conn.getInputStream();
                // Lines are joined without separators, so the parsing below sees one long string
                // and must not depend on line breaks.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null)
                    sb.append(line);

                br.close();

                // clear
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        roadItems.clear();
                    }
                });

                // A refresh starts a new map, so road 74's check below sees only this load.
                exitMap.clear();
                RoadExit previousExit = null;
                String result = sb.toString();
                // After the alert the page still goes through the parser below.
                if (result.contains("Blocked because of IPS attack")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                AlertDialog.Builder b = new AlertDialog.Builder(RoadView.this);
                                b.setTitle("IP遭到封鎖");
                                b.setMessage(getString(R.string.ip_blocked_tip));
                                b.setNegativeButton("確定", null);
                                b.show();
                            }
                        }
                    });
                    GAUtil.sendEvent(RoadView.this, "即時影像", "錯誤", "IP被封鎖");
                }
                // Each pass moves index one past the next "<td" and reads the first single-quoted
                // value after it as the row class; for example <td class='locRow'>Name< gives type
                // locRow and exit text Name. Cells whose class matches none of the three kinds add
                // no item.
                for (int index = 0; result.indexOf("<td", index) != -1; ) {
                    index = result.indexOf("<td", index) + 1;
                    int start = result.indexOf("'", index) + 1;
                    int end = result.indexOf("'", start);
                    String type = result.substring(start, end);

                    RoadItem item = null;
                    if (type.contains("locRow")) {
                        start = result.indexOf(">", start) + 1;
                        end = result.indexOf("<", start);

                        String exitName = result.substring(start, end);

                        // On road 74 two source names are renamed to 北屯一 and 北屯二 before they
                        // become map keys.
                        if (roadId1.equals("74")) {
                            if(exitName.equals("北屯")) {
                                exitName = "北屯一";
                            } else if (exitName.equals("北屯端")) {
                                exitName = "北屯二";
                            }
                        }

                        RoadExit exit = new RoadExit(exitName, roadWay);
                        item = exit;
                        // A repeated name replaces the earlier map entry, while both exits stay in
                        // the list.
                        exitMap.put(exit.name, exit);
                        previousExit = exit;

                        System.out.println("[交流道]" + exitName);
                    } else if (type.contains("cctvRow")) {
                        // Adding 4 skips the characters id=' to reach the value; for example a
                        // value a-b-3-c-X*1 gives direction code 3 (SOUTH) from field 2 and camera
                        // id X-1 from field 4, with '*' turned back into '-'.
                        start = result.indexOf("id", start) + 4;
                        end = result.indexOf("'", start);

                        String cctvInfoStr = result.substring(start, end);
                        start = result.indexOf(">", start) + 1;
                        end = result.indexOf("<", start);

                        String mileage = result.substring(start, end);

                        // A value with fewer than five dash-separated fields makes cctvInfos[4]
                        // throw, which sends the whole load to the catch block.
                        String[] cctvInfos = cctvInfoStr.split("-");

                        RoadCCTV cctv = new RoadCCTV(true);
                        cctv.mileage = mileage;
                        cctv.id = cctvInfos[4].replace('*', '-');

                        // Codes 1 to 4 map to east, west, south and north; any other code leaves
                        // direction as the constructor set it.
                        if (cctvInfos[2].equals("1")) {
                            cctv.direction = RoadCCTV.Direction.EAST;
                        } else if (cctvInfos[2].equals("2")) {
                            cctv.direction = RoadCCTV.Direction.WEST;
                        } else if (cctvInfos[2].equals("3")) {
                            cctv.direction = RoadCCTV.Direction.SOUTH;
                        } else if (cctvInfos[2].equals("4")) {
                            cctv.direction = RoadCCTV.Direction.NORTH;
                        }

                        item = cctv;

                        // Cameras that come before the first exit get no previousExit and so never
                        // receive speeds.
                        if (previousExit != null) {
                            cctv.previousExit = previousExit;
                            previousExit.cctvsAfterExit.add(cctv);
                        }

                        System.out.println("[CCTV]" + cctvInfoStr + " / " + mileage + "km");
                    } else if (type.contains("noCctv")) {
                        // A row for a stretch without a camera; it is still attached to the
                        // preceding exit, so it receives that section's speeds.
                        RoadCCTV temp = new RoadCCTV(false);
                        item = temp;

                        if (previousExit != null) {
                            temp.previousExit = previousExit;
                            previousExit.cctvsAfterExit.add(temp);
                        }

                        System.out.println("NOCCTV");
                    }

                    // Effectively final copy so the anonymous Runnable can capture the item.
                    final RoadItem itemF = item;
                    if (item != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                roadItems.add(itemF);
                            }
                        });
                    }
                }

                // 道路 74 補上列表中缺少的交流道
                if (roadId1.equals("74") && exitMap.get("崇德") == null) {
                    // Skipped when the source list already contains 崇德; otherwise previousExit
                    // must be non-null, since extendsExpressway74 dereferences it.
                    extendsExpressway74(previousExit);
                }

                // Posted after all the adds, so notifyDataSetChanged sees the complete list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            adapter.notifyDataSetChanged();
                            pd.dismiss();

                            // Speeds are loaded only after exitMap is complete, because
                            // GetTrafficSpeed matches section names against it.
                            new GetTrafficSpeed(false).start();

                            if (initialLoading) {
                                initialLoading = false;

                                // An InitialExit extra scrolls to that exit, and a name not in the
                                // map does nothing; without the extra the user is asked to pick an
                                // exit.
                                String initialExit = getIntent().getStringExtra("InitialExit");
                                if (initialExit != null) {
                                    RoadExit exit = exitMap.get(initialExit);
                                    if (exit != null) {
                                        int index = roadItems.indexOf(exit);
                                        if (index != -1) {
                                            listRoadItems.setSelection(index);
                                        }
                                    }
                                } else {
                                    showExitSelectDialog();
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure on the first server, including a parse error, restarts the whole
                // load on the second; a failure there dismisses the progress dialog and shows the
                // error.
                if (!usePublicServer) {
                    new GetExitAndCctvList(true).start();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                pd.dismiss();

                                AlertDialog.Builder b = new AlertDialog.Builder(RoadView.this);
                                b.setTitle("發生錯誤");
                                b.setMessage("請檢查網路狀態或稍後再嘗試");
                                b.setNegativeButton("確定", null);
                                b.show();
                            }
                        }
                    });

                    GAUtil.sendEvent(RoadView.this, "即時影像", "錯誤", "無法載入CCTV及交流道列表");
                }
            }
        }
    }

    /**
     * Downloads the speed sections and writes mileage and left/right speeds into the exits found
     * in exitMap and their following rows, then redraws and schedules the rating prompt.
     */
    class GetTrafficSpeed extends Thread {
        boolean usePublicServer;
        GetTrafficSpeed(boolean usePublicServer) {
            this.usePublicServer = usePublicServer;
        }
        @Override
        public void run() {
            try {
                URL url;
                if (usePublicServer) {
                    System.out.println("use public");
                    url = new URL("http://1968.freeway.gov.tw/traffic/getsectraffic/fid/" + roadId2 + "/from/0/end/999999");
                } else {
                    System.out.println("use private");
                    url = new URL("http://app.roadinfo.example/freeway/roadInfo2/" + roadId2 + ".htm");
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setConnectTimeout(usePublicServer ? 120000 : 30000);
                conn.setReadTimeout(usePublicServer ? 120000 : 30000);
                conn.connect();
                // Same fallback as the list loader: a non-200 reply from the first server moves
                // the request to the second.
                if (!usePublicServer && conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    new GetTrafficSpeed(true).start();
                    return ;
                }

                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null)
                    sb.append(line);

                br.close();

                String result = sb.toString();
                int index = 0;
                // Each pass reads speedLeft, sec_name and speedRight in that order, each value
                // being the text between the next > and <, and leaves index past this row for the
                // next pass.
                while (result.indexOf("<tr>", index) != -1){
                    index = result.indexOf("speedLeft", index);
                    // A row after the last speed row holds no speeds.
                    if (index == -1)
                        break;

                    int start = result.indexOf(">", index) + 1;
                    int end = result.indexOf("<", start);

                    String speedL = result.substring(start, end);

                    index = result.indexOf("sec_name", index);
                    start = result.indexOf(">", index) + 1;
                    end = result.indexOf("<", start);

                    String sec = result.substring(start, end);

                    index = result.indexOf("speedRight", index);
                    start = result.indexOf(">", index) + 1;
                    end = result.indexOf("<", start);

                    String speedR = result.substring(start, end);

                    // Takes the start of a section: "A(12.3) - B(20.1)" splits on ") - " into
                    // "A(12.3", then on "(" into name A and mileage 12.3.
                    String[] exitInfo = sec.split("\\) - ")[0].split("\\(");

                    RoadExit exit = exitMap.get(exitInfo[0]);
                    // The second lookup covers exits whose list name carries the 高架 prefix while
                    // the section name lacks it.
                    if (exit == null) {
                        exit = exitMap.get("高架" + exitInfo[0]);
                    }
                    if (exit != null) {
                        exit.mileage = exitInfo[1];

                        // Every row after this exit, camera or not, shows the same section speeds.
                        for (RoadCCTV cctv : exit.cctvsAfterExit) {
                            cctv.speedL = speedL;
                            cctv.speedR = speedR;
                        }
                    } else {
                        // A section with no matching exit is reported and logged, and the loop
                        // moves on.
                        GAUtil.sendEvent(RoadView.this, "即時影像", "資料問題", getTitle() + " 找不到出口 " + exitInfo[0]);
                        Log.w("RoadView", "找不到出口 -> " + exitInfo[0]);
                    }
                }

                // 處理最後一個出口
                RoadItem lastExit = roadItems.get(roadItems.size() - 1);
                if (lastExit != null && lastExit instanceof RoadExit) {
                    // The final section's end point holds the last exit's mileage: from the last
                    // sec_name, skip to "-" and read inside the next parentheses, so "A(12.3) -
                    // B(20.1)" gives 20.1.
                    index = result.lastIndexOf("sec_name");
                    index = result.indexOf("-", index);
                    index = result.indexOf("(", index) + 1;
                    String mileage = result.substring(index, result.indexOf(")", index));
                    RoadExit exit = ((RoadExit)lastExit);
                    exit.mileage = mileage;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();

                        // Runs on the UI thread, so the Handler created in showRateDialog is bound
                        // to the main looper.
                        showRateDialog();
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
                // A failure on the first server retries on the second; a failure there shows the
                // error dialog and reports it.
                if (!usePublicServer) {
                    new GetTrafficSpeed(true).start();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                pd.dismiss();

                                AlertDialog.Builder b = new AlertDialog.Builder(RoadView.this);
                                b.setTitle("發生錯誤");
                                b.setMessage("請檢查網路狀態或稍後再嘗試");
                                b.setNegativeButton("確定", null);
                                b.show();
                            }
                        }
                    });

                    GAUtil.sendEvent(RoadView.this, "即時影像", "錯誤", "無法載入行車速度資訊");
                }
            }

        }
    }

    /**
     * Appends a fixed run of exits after the last parsed one on road 74: a no-camera row after
     * previousExit, then seven exits each followed by a no-camera row, then a final exit. Each
     * exit goes into exitMap so speed sections can match it, and the rows are posted to the UI
     * thread in this order.
     */
    private void extendsExpressway74(final RoadExit previousExit) {
        final RoadCCTV c = new RoadCCTV(false);
        c.previousExit = previousExit;
        previousExit.cctvsAfterExit.add(c);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roadItems.add(c);
            }
        });

        RoadExit[] exits = new RoadExit[] {
                new RoadExit("崇德", roadWay),
                new RoadExit("潭子", roadWay),
                new RoadExit("松竹", roadWay),
                new RoadExit("太原", roadWay),
                new RoadExit("太平", roadWay),
                new RoadExit("大里一", roadWay),
                new RoadExit("大里二", roadWay)
        };
        for (final RoadExit exit : exits) {
            exitMap.put(exit.name, exit);

            final RoadCCTV cctv = new RoadCCTV(false);
            cctv.previousExit = exit;
            exit.cctvsAfterExit.add(cctv);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roadItems.add(exit);
                    roadItems.add(cctv);
                }
            });
        }

        // The final exit gets no row after it, so the list ends on an exit, which GetTrafficSpeed
        // needs to set the last exit's mileage.
        final RoadExit lastExit = new RoadExit("霧峰", roadWay);
        exitMap.put(lastExit.name, lastExit);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roadItems.add(lastExit);
            }
        });
    }

    /**
     * Builds the exit picker from the current list in order, so dialog position i matches exitObjs
     * position i. On roads 1 and 3 a region picker comes first and opens the exit list scrolled to
     * a landmark exit; other roads go straight to the exit list.
     */
    void showExitSelectDialog() {
        final ArrayList<String> exitNames = new ArrayList<>();
        final ArrayList<RoadExit> exitObjs = new ArrayList<>();
        for (RoadItem item : roadItems) {
            if (item instanceof RoadExit) {
                exitObjs.add((RoadExit)item);
                exitNames.add(((RoadExit) item).name);
            }
        }

        final AlertDialog.Builder builderE = new AlertDialog.Builder(this);
        builderE.setTitle("選擇最近的交流道");

        ArrayAdapter<String> adapterE = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, exitNames);

        builderE.setAdapter(adapterE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                RoadExit exit = exitObjs.get(item);
                // Finds the chosen exit's row in the main list and scrolls there.
                int index = roadItems.indexOf(exit);
                listRoadItems.setSelection(index);
            }
        });

        final AlertDialog.Builder builderR = new AlertDialog.Builder(this);
        builderR.setTitle("選擇區域");

        String[] regions = new String[]{"基北", "桃竹苗", "中彰投", "雲嘉南", "高屏"};
        ArrayAdapter<String> adapterR = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, regions);

        builderR.setAdapter(adapterR, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The exit dialog is shown first so its ListView exists before it is scrolled.
                AlertDialog exitsDialog = builderE.show();

                ListView listView = exitsDialog.getListView();
                String findExit = "";

                // Region positions 0 to 4 map to one landmark exit each; road 1 has its own set
                // and road 3 uses the second. If the landmark is not in the list, the exit dialog
                // stays at the top.
                if (roadName.equals("國道1號")) {
                    switch (item) {
                        case 0:
                            findExit = "基隆端";
                            break;
                        case 1:
                            findExit = "桃園";
                            break;
                        case 2:
                            findExit = "泰安服務區";
                            break;
                        case 3:
                            findExit = "西螺服務區";
                            break;
                        case 4:
                            findExit = "高雄";
                            break;
                    }
                } else {
                    switch (item) {
                        case 0:
                            findExit = "基金";
                            break;
                        case 1:
                            findExit = "大溪";
                            break;
                        case 2:
                            findExit = "大甲";
                            break;
                        case 3:
                            findExit = "斗六";
                            break;
                        case 4:
                            findExit = "田寮";
                            break;
                    }
                }

                int index = exitNames.indexOf(findExit);
                if (index != -1) {
                    listView.setSelection(index);
                }

            }
        });

        if (roadName.equals("國道1號") || roadName.equals("國道3號"))
            builderR.show();
        else
            builderE.show();
    }

    /**
     * Shows the interstitial at most once per activity, only when it has loaded and the rating
     * prompt is not due; storing the hour key stops onCreate from loading another one in the same
     * hour of the same day.
     */
    private void showInterstitialAd() {
        if (!AppRate.with(this).shouldShowRateDialog() && mInterstitialAd != null && mInterstitialAd.isLoaded() && !adShowed) {
            adShowed = true;
            mInterstitialAd.show();

            Calendar c = Calendar.getInstance();
            final int t = c.get(Calendar.DAY_OF_YEAR) * 24 + c.get(Calendar.HOUR_OF_DAY);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("InterstitialAdLastShown", t);
            editor.commit();
        }
    }

    private void showRateDialog() {
        // The rating prompt is checked 7 seconds after the speeds arrive; any exception it throws
        // is printed and ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AppRate.showRateDialogIfMeetsConditions(RoadView.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 7000);
    }

    /**
     * Camera rows open CctvView only when a camera exists and speed-only mode is off; exit rows
     * ask whether to add the exit to the favorites preference.
     */
    AdapterView.OnItemClickListener listRoadItems_Click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final RoadItem item = roadItems.get(position);
            if (item instanceof RoadCCTV) {
                RoadCCTV cctv = (RoadCCTV) item;
                if (cctv.hasCCTV && !adapter.showSpeedOnly) {
                    Intent intent = new Intent(RoadView.this, CctvView.class);
                    // The title combines road name, direction word and mileage; with no direction
                    // set, no Title extra is added.
                    if (cctv.direction == RoadCCTV.Direction.NORTH) {
                        intent.putExtra("Title", roadName + " 北上" + cctv.mileage + "公里");
                    } else if (cctv.direction == RoadCCTV.Direction.SOUTH) {
                        intent.putExtra("Title", roadName + " 南下" + cctv.mileage + "公里");
                    } else if (cctv.direction == RoadCCTV.Direction.EAST) {
                        intent.putExtra("Title", roadName + " 東行" + cctv.mileage + "公里");
                    } else if (cctv.direction == RoadCCTV.Direction.WEST) {
                        intent.putExtra("Title", roadName + " 西行" + cctv.mileage + "公里");
                    }
                    intent.putExtra("CctvId", cctv.id);
                    startActivity(intent);

                    // Makes the next onResume, on returning from the camera page, try the
                    // interstitial.
                    showAD = true;
                }
            } else if (item instanceof RoadExit) {
                final RoadExit exit = (RoadExit) item;

                AlertDialog.Builder dialog = new AlertDialog.Builder(RoadView.this);
                dialog.setMessage("將「" + exit.name +"」交流道加入常用清單？");
                dialog.setCancelable(true);
                dialog.setNegativeButton("取消", null);
                dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RoadView.this);

                        String exist = pref.getString("FavoriteExits", "");
                        // Each favorite is appended as road_,exit_,mileage_| with the mileage
                        // GetTrafficSpeed last set; adding the same exit twice stores two records.
                        exist += String.format("%s_,%s_,%s_|", roadName, exit.name, exit.mileage);

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("FavoriteExits", exist);
                        editor.commit();

                        adapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        GAUtil.sendScreenView(this, "道路檢視");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only after a camera page was opened; the flag is cleared first so each camera visit
        // triggers at most one attempt.
        if (showAD) {
            showAD = false;
            showInterstitialAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_road_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation tries the interstitial before finishing, as the back key does.
        if (id == android.R.id.home) {
            showInterstitialAd();
            finish();
            return true;
        } else if (id == R.id.refresh) {
            // Refresh reuses the loading path; since initialLoading is already false, no jump or
            // picker follows.
            pd.show();
            new GetExitAndCctvList(false).start();
        } else if (id == R.id.selectExit) {
            showExitSelectDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        showInterstitialAd();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // adView exists only for users not flagged OldUser; pd is dismissed so it is not left
        // attached to a destroyed window.
        if (adView != null) {
            adView.destroy();
        }
        if (pd != null)
            pd.dismiss();
        super.onDestroy();
    }
}
