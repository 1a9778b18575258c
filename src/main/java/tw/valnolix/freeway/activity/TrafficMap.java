/*
 * Shows a fixed web page in a WebView, with its title and toolbar set up in onCreate. The up arrow
 * finishes the activity, and each start logs a screen view.
 */
package tw.valnolix.freeway.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.util.GAUtil;

/**
 * Shows the 1968 site's live traffic map in a WebView; links stay inside the view.
 */
public class TrafficMap extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_map);
        setTitle("即時路況圖");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        WebView wv = (WebView) findViewById(R.id.webView);
        wv.setWebViewClient(new WebViewClient());
        // WebView turns scripts off by default, so the page's scripts run only because of this
        // setting.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("http://1968.freeway.gov.tw/traffic/map");
    }

    @Override
    protected void onStart() {
        super.onStart();
        GAUtil.sendScreenView(this, "即時路況圖");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled above; it closes the screen and leaves the page
        // behind.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
