// Plain stand-in for Google Play services InstanceIDListenerService: a service whose
// onTokenRefresh does nothing until a subclass overrides it.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service told when the install's token changes. */
public class InstanceIDListenerService extends Service {

    /** Called when the token changes; empty here, subclasses override. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
