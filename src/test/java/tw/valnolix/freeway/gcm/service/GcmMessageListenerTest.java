/*
 * Feeds a push message into GcmMessageListener as a started service and follows what it opens.
 * First comes a NotificationDialog activity whose AlertDialog shows the message. After
 * confirmation, a NotificationViewer loads the message's url. deliver adds the receive action,
 * sender and notification title that both tests share, and callers add the body, detail and url.
 */
package tw.valnolix.freeway.gcm.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.gcm.activity.NotificationDialog;
import tw.valnolix.freeway.gcm.activity.NotificationViewer;

@RunWith(RobolectricTestRunner.class)
public class GcmMessageListenerTest {

    /** Delivers a message as Play services does and opens the dialog the app starts for it. */
    static AlertDialog deliver(Intent message) {
        message.setAction("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000")
                .putExtra("gcm.notification.title", "國道1號封閉");
        // One create and one start command; the service must start NotificationDialog straight
        // away through the application.
        Robolectric.buildService(GcmMessageListener.class, message).create().startCommand(0, 1);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationDialog.class.getName(), opened.getComponent().getClassName());
        // Building the activity shows its dialog, which getLatestDialog then returns.
        Robolectric.buildActivity(NotificationDialog.class, opened).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void messageOpensTheDialogAndItsDetails() {
        AlertDialog dialog = deliver(new Intent().putExtra("gcm.notification.body", "短訊")
                .putExtra("detail", "詳細說明").putExtra("url", "http://app.provider.example/news/1"));
        // When a detail extra is present, the dialog shows it instead of the body.
        assertEquals("詳細說明", message(dialog));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NotificationViewer activity = Robolectric.buildActivity(NotificationViewer.class, viewer).setup().get();
        // The viewer's title comes from the notification title set in deliver.
        assertEquals("國道1號封閉", activity.getTitle().toString());
        assertEquals("http://app.provider.example/news/1", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void messageWithoutDetailShowsItsBody() {
        // Without a detail extra, the body becomes the message.
        assertEquals("短訊", message(deliver(new Intent().putExtra("gcm.notification.body", "短訊"))));
    }
}
