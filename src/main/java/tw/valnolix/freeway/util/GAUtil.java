/*
 * Sends screen views and events through one shared, lazily built tracker. Every public call goes
 * through getTracker, so the first call of either kind builds the tracker.
 */
package tw.valnolix.freeway.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import tw.valnolix.freeway.R;

/**
 * Google Analytics 畫面與事件紀錄；every screen shares one tracker made from the application
 * context.
 */
public class GAUtil {
    private static Tracker tracker;

    private static synchronized Tracker getTracker(Context context) {
        // Created once under the class lock. Using the application context keeps the static
        // tracker from holding on to an activity.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
            tracker = analytics.newTracker(context.getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    public static void sendScreenView(Context context, String screenName) {
        Tracker t = getTracker(context);
        // The screen name stays set on the shared tracker, so later events are also sent under it.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * A null label sends the event without one.
     */
    public static void sendEvent(Context context, String category, String action, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);
        if (label != null) {
            builder.setLabel(label);
        }
        getTracker(context).send(builder.build());
    }
}
