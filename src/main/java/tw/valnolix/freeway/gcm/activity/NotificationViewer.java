/*
 * Opens with the title and url taken from the launching intent's extras. It loads that url in a
 * WebView that keeps navigation inside itself, logs a screen view on each start, and closes on the
 * up arrow.
 */
package tw.valnolix.freeway.gcm.activity;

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
 * 推播詳情：shows the message's url page under its title.
 */
public class NotificationViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_viewer);
        setTitle(getIntent().getStringExtra("title"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        WebView wv = (WebView) findViewById(R.id.webView);
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        // The url extra is loaded as given, with scripts enabled.
        wv.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        GAUtil.sendScreenView(this, "推播詳情");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
