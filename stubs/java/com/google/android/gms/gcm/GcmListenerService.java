// Plain stand-in for Google Play services GcmListenerService: hands a delivered message to
// onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/** Service that receives GCM messages (action "com.google.android.c2dm.intent.RECEIVE"). */
public class GcmListenerService extends Service {

    /** Called for each delivered message; empty here, subclasses override. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
