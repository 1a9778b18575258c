/*
 * Fetches the GCM token for the sender id in resources and compares it with the token stored under
 * "SavedGCMToken" in the default SharedPreferences. Only a new, non-null token is posted as JSON
 * to the provider server on a separate thread. The stored value is written only after the server
 * answers HTTP 200 with a body containing "OK", so any failed upload leaves the old value and the
 * next run of this service tries again. Each upload outcome is logged and reported through
 * GAUtil.sendEvent.
 */
package tw.valnolix.freeway.gcm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.util.GAUtil;

/**
 * GCM 註冊服務
 */
public class GcmRegistrationService extends IntentService {
    /**
     * Passed to IntentService as the worker thread name; the log calls below use their own tag.
     */
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public GcmRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            //初始化InstanceID
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken can block on the network, which is allowed here because onHandleIntent runs
            // on the IntentService worker thread; any exception it throws ends in the catch below
            // and is only logged.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            // Logs only whether a token arrived, never its value.
            Log.i("推播系統", "GCM Token：" + (token == null ? "null" : "(hidden)"));

            // On first run nothing is saved, so the lookup returns null and any non-null token
            // counts as new.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            //若Token與之前的Token不同，則上傳到我們的Server
            if (token != null && !token.equals(prefs.getString("SavedGCMToken", null)))
            {
                Log.i("推播系統", "上傳Token至Server");
                // The upload runs on its own thread, so onHandleIntent returns without waiting for
                // the server's answer.
                new SendTokenToProviderServer(token).start();
            }
            else
            {
                Log.i("推播系統", "Token不需要再次上傳");
            }
        } catch (Exception e) {
            Log.e("推播系統", "GCM註冊失敗", e);
        }
    }

    /**
     * Builds the JSON payload, posts it and reads the reply. Results are reported only through
     * logs, GAUtil events and the saved preference, never back to the service.
     */
    class SendTokenToProviderServer extends Thread {
        String gcmToken;
        /**
         * The enclosing service serves as the context for GAUtil events and for the preferences
         * write.
         */
        Context context = GcmRegistrationService.this;
        public SendTokenToProviderServer(String token)
        {
            gcmToken = token;
        }

        @Override
        public void run() {
            //建立JSON物件內容
            JSONObject tokenData = new JSONObject();
            try {
                // Payload fields are platform, client, a numeric version of 8, the token and
                // debug_mode false.
                tokenData.put("platform", "Android");
                tokenData.put("client", "Freeway");
                tokenData.put("version", 8);
                tokenData.put("gcm_token", gcmToken);
                tokenData.put("debug_mode", false);
            } catch (JSONException e) {
                // Without a payload nothing is sent and the token stays unsaved.
                e.printStackTrace();
                Log.e("推播系統", "Token上傳失敗：無法建立JSON");
                GAUtil.sendEvent(context, "推播系統", "Token上傳失敗", "無法建立JSON");
                return;
            }

            //發送POST Request
            try
            {
                URL url = new URL("http://app.provider.example/gcm/register.php");
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");
                // Both limits are 60000 ms, i.e. 60 seconds each for connecting and for reading
                // the reply.
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                //輸出內容
                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
                osw.write(tokenData.toString());
                osw.flush();
                // The body must be fully written before getResponseCode, which completes the
                // request and waits for the status line.
                osw.close();

                //檢查HTTP結果
                int statusCode = conn.getResponseCode();
                // Any status other than 200 counts as failure and is reported as, for example,
                // "HTTP 500".
                if (statusCode == HttpURLConnection.HTTP_OK)
                {
                    InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                    BufferedReader bReader = new BufferedReader(reader);
                    String line;
                    StringBuilder result = new StringBuilder();
                    // readLine drops line breaks, so a body of "OK\n" becomes "OK" with nothing
                    // between lines.
                    while ((line = bReader.readLine()) != null)
                        result.append(line);
                    bReader.close();

                    String resultStr = result.toString();
                    // A plain substring test: a body such as {"status":"OK"} counts as success, as
                    // does any other body that contains "OK" anywhere.
                    if (resultStr.contains("OK"))
                    {
                        Log.i("推播系統", "Token上傳成功：" + resultStr);
                        GAUtil.sendEvent(context, "推播系統", "Token上傳成功", null);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // commit writes synchronously on this thread; saving only on this path is
                        // what makes later runs skip the upload.
                        prefs.edit().putString("SavedGCMToken", gcmToken).commit();
                    }
                    else
                    {
                        Log.e("推播系統", "Token上傳失敗：" + resultStr);
                        GAUtil.sendEvent(context, "推播系統", "Token上傳失敗", resultStr);
                    }
                }
                else
                {
                    Log.e("推播系統", "Token上傳失敗：HTTP " + statusCode);
                    GAUtil.sendEvent(context, "推播系統", "Token上傳失敗", "HTTP " + statusCode);
                }
            }
            catch (Exception e)
            {
                // Failures to connect, write or read all end here, with the token left unsaved.
                e.printStackTrace();
                Log.e("推播系統", "Token上傳失敗：HTTP錯誤", e);
                GAUtil.sendEvent(context, "推播系統", "Token上傳失敗", "HTTP錯誤");
            }
        }
    }
}
