/*
 * Checks under Robolectric that the registration service posts this install's token to the local
 * stub server once and saves it in default preferences, and that a token refresh starts that
 * service again.
 */
package tw.valnolix.freeway.gcm.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.FreewayServer;
import tw.valnolix.freeway.Wait;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starting the stub server points the JVM's HTTP proxy at it, so the service's post lands
        // in FreewayServer.tokens.
        FreewayServer.start();
    }

    @Test
    public void tokenReachesTheServerOnceAndIsSaved() throws Exception {
        GcmRegistrationService service = Robolectric.buildService(GcmRegistrationService.class).create().get();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // The stub InstanceID keeps one token per install, so this is the value the service will
        // post.
        String token = InstanceID.getInstance(service).getToken("0", "GCM", null);

        service.onHandleIntent(new Intent());
        Wait.until(() -> prefs.getString("SavedGCMToken", null) != null);
        assertEquals(token, prefs.getString("SavedGCMToken", null));
        assertEquals(1, FreewayServer.tokens.stream().filter(token::equals).count());

        service.onHandleIntent(new Intent());
        // The second run changes no preference to wait on, so a fixed pause gives any repeat post
        // time to arrive before counting.
        Thread.sleep(500);
        assertEquals(1, FreewayServer.tokens.stream().filter(token::equals).count());
    }

    @Test
    public void tokenRefreshRegistersAgain() {
        Robolectric.buildService(InstanceIDListener.class).create().get().onTokenRefresh();
        // Robolectric records started services instead of running them, so this only checks which
        // service was requested.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmRegistrationService.class.getName(), started.getComponent().getClassName());
    }
}
