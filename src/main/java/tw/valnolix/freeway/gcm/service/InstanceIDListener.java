/*
 * When the InstanceID token is refreshed, logs and reports the event through GAUtil, then starts
 * GcmRegistrationService, which fetches the new token and uploads it if it differs from the saved
 * one.
 */
package tw.valnolix.freeway.gcm.service;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

import tw.valnolix.freeway.util.GAUtil;

/**
 * GCM的InstanceID更新
 * 當InstanceID更新後，需要重新做GCM註冊
 */
public class InstanceIDListener extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        Log.i("推播系統", "GCM Token已更新");
        GAUtil.sendEvent(this, "推播系統", "GCM Token已更新", null);

        // 重新註冊並上傳 Token
        Intent intent = new Intent(this, GcmRegistrationService.class);
        startService(intent);
    }
}
