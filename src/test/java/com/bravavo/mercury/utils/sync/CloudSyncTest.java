package com.bravavo.mercury.utils.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.bravavo.mercury.ui.activities.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    private SyncServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SyncTestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void signInStoresOneTokenUnderEveryName() throws Exception {
        CloudApi.ensureInitialized();
        assertFalse(CloudApi.isLoggedIn());
        final AtomicReference<JSONObject> reply = new AtomicReference<>();
        activity.getRequestQueue().add(CloudApi.createJsonRequest(CloudApi.getLoginUrl(), CloudApi.getLoginPayload(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        reply.set(response);
                    }
                }, ApiUrls.errorListener));
        SyncTestSupport.await(() -> reply.get() != null);
        CloudApi.setAccountId(CloudApi.getUsername() + "@" + CloudApi.getDomain());
        AccessTokenStore.saveAccessToken(reply.get().getString("accessToken"));
        assertTrue(CloudApi.isLoggedIn());
        String token = reply.get().getString("accessToken");
        assertEquals(token, AccessTokenHelper.getAccessToken());
        assertEquals(token, SyncSession.getAccessToken());
        assertEquals(token, CloudApi.getAccessToken());
    }
}
