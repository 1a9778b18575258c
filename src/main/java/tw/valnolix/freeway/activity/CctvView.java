/*
 * Shows a live camera picture for the camera id passed in the intent, with a toolbar, a tip that
 * depends on orientation, and a banner ad. Each onResume builds a fresh MjpegView and starts a
 * GetCctvStream thread. That thread opens the stream off the UI thread, hands it to the view on
 * the UI thread and schedules the replay runnable 15 seconds later, which repeats the fetch. The
 * field mv is the shared token: a fetch attaches its stream only if the view it captured is still
 * the current mv. onPause clears mv and removes pending replays, so no fetch or reload outlives
 * the pause.
 */
package tw.valnolix.freeway.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.URLEncoder;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.mjpeg.MjpegInputStream;
import tw.valnolix.freeway.mjpeg.MjpegView;
import tw.valnolix.freeway.util.GAUtil;

public class CctvView extends AppCompatActivity {
    private AdView adView;
    /**
     * Current video view. It is set in onResume, cleared to null in onPause, and compared by
     * identity in GetCctvStream to discard stale fetches.
     */
    private MjpegView mv;

    /**
     * Created while the activity is being constructed on the UI thread, so replay runs there,
     * where touching mv and starting the fetch thread are allowed.
     */
    private Handler handler = new Handler();

    /**
     * Reopens the stream for the same camera. GetCctvStream posts this runnable again when it
     * finishes, so it keeps repeating until onPause removes it and drops the view.
     */
    Runnable replay = new Runnable() {
        @Override
        public void run() {
            System.out.println("RUN RUNNABLE");
            if (mv != null)
                mv.pausePlayback();
            // The id is read from the intent each time, so every reload targets the same camera as
            // the first fetch.
            String cctvId = getIntent().getStringExtra("CctvId");
            new GetCctvStream(cctvId).start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cctv_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("Title"));

        //設定顯示文字
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            findViewById(R.id.txtTip).setVisibility(View.GONE);
        else
            findViewById(R.id.txtTip).setVisibility(View.VISIBLE);

        //廣告
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_key_cctv_view));
        adView.setAdSize(AdSize.SMART_BANNER);
        ((ViewGroup) findViewById(R.id.ADView)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());

        GAUtil.sendEvent(this, "即時影像", "檢視CCTV", getTitle().toString());
    }

    @Override
    protected void onStart() {
        super.onStart();

        GAUtil.sendScreenView(this, "檢視CCTV影像");
    }

    @Override
    public void onPause() {
        // Removing the pending reload first means no new fetch starts after the view is torn down.
        handler.removeCallbacks(replay);

        //停止播放
        if (mv != null)
            mv.stopPlayback();
        // A fetch that ends after this finds another view, so it neither plays nor posts a reload.
        mv = null;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //重新建立mv控制項
        mv = new MjpegView(this);
        // Any view left from an earlier resume is removed, so the layout holds only the new mv
        // that the fetch below compares against.
        LinearLayout videoLayout = (LinearLayout)findViewById(R.id.videoLayout);
        videoLayout.removeAllViews();
        videoLayout.addView(mv);

        String cctvId = getIntent().getStringExtra("CctvId");
        new GetCctvStream(cctvId).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch(item.getItemId()) {
            case android.R.id.home:
                // The up arrow just finishes this screen.
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        if(adView != null)
            adView.destroy();
        super.onDestroy();
    }

    //取得CCTV影像串流
    class GetCctvStream extends Thread {

        String cctvId;
        /**
         * Assigned when the thread object is constructed on the UI thread, not when run starts, so
         * it records which view this fetch belongs to.
         */
        MjpegView view = mv;

        public GetCctvStream(String cctvId) {
            this.cctvId = cctvId;
        }

        @Override
        public void run() {
            String cctvIdEncoded = cctvId;
            try {
                // If encoding throws, the raw id is used unchanged in the address.
                cctvIdEncoded = URLEncoder.encode(cctvId, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String url = "http://1968.freeway.gov.tw/tsv/getpdacctv/uid/" + cctvIdEncoded;
            // This network read blocks, which is why it runs on this worker thread rather than the
            // UI thread.
            final MjpegInputStream mis = MjpegInputStream.read(url);

            CctvView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A mismatch means onPause ran (mv is null) or a newer resume replaced the
                    // view. The stream is closed and no reload is scheduled, which ends the replay
                    // chain for that view.
                    if (view != mv) {
                        try {
                            if (mis != null)
                                mis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    mv.setSource(mis);
                    mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
                    mv.showFps(false);

                    //每十五秒重新載入影像
                    handler.postDelayed(replay, 15000);
                }
            });
        }
    }
}
