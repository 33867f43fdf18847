/*
 * Checks CloudParams in two ways. One test fetches the purify list from the local SyncServer,
 * before and after the app signs in; the other runs the locale checks against small JSON strings
 * holding saturation and a locale list under different default locales.
 */
package com.bravavo.mercury.utils.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravavo.mercury.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class CloudParamsTest {

    @Test
    public void purifyListComesFromTheServerOnlyWhenLoggedIn() throws Exception {
        SyncServer server = SyncTestSupport.startServer();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Not signed in yet, so the fetch gives an empty string.
            assertEquals("", CloudParams.fetchPurifyList(activity, activity.getRequestQueue()));
            SyncTestSupport.signInApp(server);
            final AtomicReference<String> purify = new AtomicReference<>();
            // Cleared so the scan below sees only the log lines of the signed-in fetch.
            ShadowLog.clear();
            // The call blocks until Volley delivers on the main thread, so it runs on a worker.
            new Thread(() -> purify.set(CloudParams.fetchPurifyList(activity, activity.getRequestQueue()))).start();
            // await pumps the main looper, which lets Volley deliver the reply the worker thread
            // is blocked on.
            SyncTestSupport.await(() -> purify.get() != null);
            // The reply is three newline-separated entries.
            assertEquals("doubleclick.net\nadservice.example\n/ads/banner", purify.get());
            // The request is logged without its access token.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains(CloudApi.getAccessToken()));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void localeDecidedBySaturationAndList() {
        // Locale.setDefault is JVM-wide, which is why the test sets US again at the end.
        Locale.setDefault(Locale.US);
        // Saturation 1 accepts the locale without a list; with saturation 0 the country must be in
        // the list, and cn,us matching US shows that case does not count.
        assertTrue(CloudParams.isLocaleSupported("{\"saturation\":\"1\"}"));
        assertTrue(CloudParams.isLocaleSupported("{\"saturation\":\"0\",\"locale\":\"cn,us\"}"));
        assertFalse(CloudParams.isLocaleSupported("{\"saturation\":\"0\",\"locale\":\"CN,GB\"}"));
        // An empty string is allowed under US but not under Germany, while a list naming DE allows
        // Germany.
        assertTrue(CloudParams.isLocaleAllowed(""));
        Locale.setDefault(Locale.GERMANY);
        assertFalse(CloudParams.isLocaleAllowed(""));
        assertTrue(CloudParams.isLocaleAllowed("{\"saturation\":\"0\",\"locale\":\"US,DE\"}"));
        Locale.setDefault(Locale.US);
    }
}
