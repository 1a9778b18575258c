/*
 * Home screen: wires three tiles to their activities, loads a native ad into a card, starts GCM
 * registration when Play services are present, and runs one-time preference steps. onCreate reads
 * and writes the default SharedPreferences for a new-feature dialog, a rating-state reset and the
 * OldUser flag, then configures the rating prompt. The options menu opens a fan page, an ETC fare
 * calculator in a WebView dialog, or the favorite exits list, and most of these actions log an
 * analytics event through GAUtil. The ad listener fills the card's views once the ad has loaded.
 */
package tw.valnolix.freeway;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import io.fabric.sdk.android.Fabric;

import tw.valnolix.freeway.activity.FavoriteExits;
import tw.valnolix.freeway.activity.RoadEvents;
import tw.valnolix.freeway.activity.RoadList;
import tw.valnolix.freeway.activity.TrafficMap;
import tw.valnolix.freeway.gcm.service.GcmRegistrationService;
import tw.valnolix.freeway.util.GAUtil;

public class MainActivity extends AppCompatActivity {

    NativeAd nativeAd;
    AdChoicesView adChoicesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up before any other work in onCreate, so failures in the steps
        // below are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        // 設置工具列 (Action Bar)
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 即時路況監視器
        LinearLayout btnCCTV = (LinearLayout) findViewById(R.id.btnCCTV);
        btnCCTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tile starts its activity on top of this one with no extras.
                Intent intent = new Intent(MainActivity.this, RoadList.class);
                startActivity(intent);
            }
        });

        // 即時路況圖
        LinearLayout btnTrafficMap = (LinearLayout) findViewById(R.id.btnTrafficMap);
        btnTrafficMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, TrafficMap.class);
                startActivity(intent);
            }
        });

        // 國道路況
        LinearLayout btnRoadEvents = (LinearLayout) findViewById(R.id.btnRoadEvents);
        btnRoadEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, RoadEvents.class);
                startActivity(intent);
            }
        });

        // Facebook 原生廣告 (Native Ad)
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        // fbNadListener is a field initializer, so it already exists here. It is set before
        // loadAd, so the load callback never arrives without a listener.
        nativeAd.setAdListener(fbNadListener);
        nativeAd.loadAd();

        // 檢查 GCM 是否可用
        if (checkPlayServices()) {
            // This runs only when checkPlayServices reports SUCCESS; otherwise registration is
            // skipped without notice.
            Intent gcmIntent = new Intent(this, GcmRegistrationService.class);
            startService(gcmIntent);
        }

        // 新功能提示
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so the dialog shows on every launch until the positive button
        // is pressed. The neutral button has no listener and only dismisses, which leaves the flag
        // true.
        if (pref.getBoolean("NewFeatureTip05", true)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("[NEW!]新功能");
            dialog.setMessage(R.string.new_feature_tip);
            dialog.setNeutralButton("下次再看", null);
            dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("NewFeatureTip05", false);
                    editor.commit();
                }
            });
            dialog.show();
        }

        // 清除五星評分的狀態
        if (pref.getBoolean("ClearAppRateState2", true)) {
            // This runs once, because the flag is set to false right after the clear.
            AppRate.with(this).clearAgreeShowDialog();
            pref.edit().putBoolean("ClearAppRateState2", false).commit();
        }

        // 準備五星評分
        setAppRate();

        // 辨別舊用戶
        if (!pref.contains("OldUser")) {
            // The value is decided only while OldUser is absent, so it stays fixed after the first
            // run of this code. contains checks only whether the FavoriteExitTip key exists, so
            // even a stored false marks an old user.
            if (pref.contains("FavoriteExitTip")) {
                pref.edit().putBoolean("OldUser", true).commit();
            } else {
                pref.edit().putBoolean("OldUser", false).commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view is sent in onStart, so coming back from any child activity counts as another
        // view.
        GAUtil.sendScreenView(this, "主選單");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.openFbPage) {
            GAUtil.sendEvent(this, "行銷", "開啟FB專頁", "從主畫面");

            try {
                // getPackageInfo throws when the Facebook app is not installed, which sends
                // control to the catch and opens the web page instead. An exception from
                // startActivity inside the try also ends up there.
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/123456789012345"));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/ExampleFanPage"));
                startActivity(intent);
            }
        } else if (item.getItemId() == R.id.etcFare) {
            GAUtil.sendEvent(this, "其他", "開啟ETC試算", null);
            showEtcFareDialog();
        } else {
            // The favorite exits item starts its activity and then returns the superclass result.
            // Any unknown item also goes to the superclass.
            if (item.getItemId() == R.id.favoriteExits) {
                Intent intent = new Intent(this, FavoriteExits.class);
                startActivity(intent);
            }
            return super.onOptionsItemSelected(item);
        }

        // Only the fan page and ETC items reach this, and returning true marks them handled.
        return true;
    }

    private void showEtcFareDialog() {
        WebView wv = new WebView(this);
        // A plain WebViewClient keeps page navigation inside this WebView rather than handing
        // links to a browser.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl("http://mfare.fetc.net.tw/");

        // With no cache, each opening fetches the fare page fresh. JavaScript is enabled for the
        // loaded page.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setJavaScriptEnabled(true);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(wv);
        dialog.setCancelable(true);
        // The close button has no listener. It and the cancelable flag only dismiss, and the
        // WebView goes with the dialog.
        dialog.setNegativeButton("關閉", null);
        dialog.show();
    }

    /**
     * Prompts after 10 days installed and 5 launches, reminding every 2 days. The listener gets the
     * dialog button that was pressed.
     */
    private void setAppRate() {
        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(5)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int i) {
                        // Maps the three dialog buttons to analytics actions; any other value is
                        // ignored.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            GAUtil.sendEvent(MainActivity.this, "評分", "同意評分", null);
                        } else if (i == DialogInterface.BUTTON_NEUTRAL) {
                            GAUtil.sendEvent(MainActivity.this, "評分", "稍後提醒", null);
                        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                            GAUtil.sendEvent(MainActivity.this, "評分", "拒絕評分", null);
                        }
                    }
                })
                .monitor();
    }

    /**
     * Any result other than SUCCESS returns false after a log line, and no resolution dialog is
     * shown.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i("MainActivity", "No Google Play Service");
            return false;
        }
        return true;
    }

    // 處理 Facebook 原生廣告的事件
    AdListener fbNadListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // This is an identity check, so callbacks for any other Ad object are ignored.
            if (ad == nativeAd) {
                TextView txtTitle = (TextView) findViewById(R.id.txtNadTitle);
                txtTitle.setText(nativeAd.getAdTitle());

                TextView txtSubtitle = (TextView) findViewById(R.id.txtNadSubtitle);
                txtSubtitle.setText(nativeAd.getAdSubtitle());

                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, (ImageView) findViewById(R.id.imgNadIcon));

                // 顯示[廣告]符號與廣告的來路說明
                if (adChoicesView == null) {
                    // The marker view is created only on the first load, so a repeated onAdLoaded
                    // does not add a second one.
                    LinearLayout imgMark = (LinearLayout) findViewById(R.id.adMark);
                    adChoicesView = new AdChoicesView(MainActivity.this, nativeAd, true);
                    imgMark.addView(adChoicesView);
                }

                RelativeLayout btnNad = (RelativeLayout) findViewById(R.id.btnNativeAd);
                // The card is made visible only in this callback. onError does nothing, so after a
                // failed load the card keeps the state the layout gives it.
                btnNad.setVisibility(View.VISIBLE);
                // Registering the whole card makes taps anywhere on it go to the ad.
                nativeAd.registerViewForInteraction(btnNad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }
    };
}
