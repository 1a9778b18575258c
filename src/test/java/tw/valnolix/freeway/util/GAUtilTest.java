/*
 * Opens the main activity, clicks the ETC fare menu item, and polls the analytics debug log until
 * a main-menu screen view and the matching event hit appear.
 */
package tw.valnolix.freeway.util;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tw.valnolix.freeway.MainActivity;
import tw.valnolix.freeway.R;
import tw.valnolix.freeway.Wait;

@RunWith(RobolectricTestRunner.class)
public class GAUtilTest {

    /**
     * Joins every logged hit line, so each check below can search all hits seen so far; it is
     * rebuilt on each poll.
     */
    static String hits() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4"))
            if (item.msg.startsWith("Hit delivery requested"))
                sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void screenViewsAndEventsReachAnalytics() throws Exception {
        // Granted on install, as on a phone; analytics stays off without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Makes Log.isLoggable true for this tag at debug level, so hit lines guarded by that
        // check get logged.
        ShadowLog.setLoggable("GAv4", Log.DEBUG);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.etcFare);
        // cd, ea, ec and t are the Measurement Protocol fields for screen name, event action,
        // event category and hit type.
        Wait.until(() -> hits().contains("cd=主選單") && hits().contains("ea=開啟ETC試算")
                && hits().contains("ec=其他") && hits().contains("t=event"));
    }
}
