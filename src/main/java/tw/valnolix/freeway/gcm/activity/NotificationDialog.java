/*
 * Shows a push message, passed in the "MessageData" bundle extra, as an alert dialog that the user
 * leaves only through its buttons. The text shown is the "detail" entry when present, otherwise
 * the notification body. The close button reports an event through GAUtil and finishes. When a
 * "url" entry exists, a second button reports a different event, opens NotificationViewer with the
 * title and url, then finishes.
 */
package tw.valnolix.freeway.gcm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import tw.valnolix.freeway.util.GAUtil;

/**
 * 推播簡訊框
 */
public class NotificationDialog extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entries are read by exact key, and Bundle.getString yields null for a missing key, so
        // title, detail and url may each be null.
        Bundle messageData = getIntent().getBundleExtra("MessageData");
        final String title = messageData.getString("gcm.notification.title");
        String body = messageData.getString("gcm.notification.body");
        String detail = messageData.getString("detail");
        final String url = messageData.getString("url");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        // If both entries exist, "detail" wins and the body is not shown at all.
        dialog.setMessage(detail != null ? detail : body);
        // With cancel disabled, back presses and outside taps do not close the dialog, so each
        // exit passes through a button handler and its GAUtil event.
        dialog.setCancelable(false);
        dialog.setNegativeButton("關閉", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GAUtil.sendEvent(NotificationDialog.this, "推播系統", "使用者不看詳情", title);
                NotificationDialog.this.finish();
            }
        });
        // Without a url only the close button exists, so the user can only close the message.
        if (url != null) {
            dialog.setPositiveButton("查看詳情", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GAUtil.sendEvent(NotificationDialog.this, "推播系統", "使用者查看詳情", title);
                    Intent intent = new Intent(NotificationDialog.this, NotificationViewer.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    NotificationDialog.this.startActivity(intent);
                    // Finishing after starting the viewer means back from the viewer does not
                    // return to this dialog.
                    NotificationDialog.this.finish();
                }
            });
        }
        dialog.show();
    }
}
