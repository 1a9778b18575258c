/*
 * Logs each push message's sender, then starts NotificationDialog with the whole data bundle under
 * the MessageData extra.
 */
package tw.valnolix.freeway.gcm.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import tw.valnolix.freeway.gcm.activity.NotificationDialog;

/**
 * GCM 推播接收：opens NotificationDialog with the received bundle as its MessageData.
 */
public class GcmMessageListener extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i("推播系統", "收到推播：" + from);
        Intent intent = new Intent(this, NotificationDialog.class);
        // This code runs in a Service, not an Activity, and Android requires NEW_TASK to start an
        // activity from there.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("MessageData", data);
        startActivity(intent);
    }
}
