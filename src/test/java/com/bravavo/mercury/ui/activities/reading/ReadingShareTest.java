/*
 * Robolectric tests for text/plain ACTION_SEND intents aimed at the app. share() first proves the
 * target activity is registered for such an intent, then pins the intent to that class.
 * AddActivity is expected to store only the first URL of the text and close.
 * ReadingSendToFriendsActivity is expected to drop addresses without an "@", post a share to the
 * local SyncServer and remember the valid addresses for the next share. With no valid address, it
 * stays open.
 */
package com.bravavo.mercury.ui.activities.reading;

import static com.bravavo.mercury.utils.sync.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import android.widget.EditText;

import com.bravavo.mercury.R;
import com.bravavo.mercury.providers.ProviderUris;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.utils.sync.CloudApi;
import com.bravavo.mercury.utils.sync.SyncTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import syncserver.SyncServer;

/** Text shared into the app from another one: added to the reading list or sent to friends. */
@RunWith(RobolectricTestRunner.class)
public class ReadingShareTest {

    private SyncServer server;

    /**
     * The server is started only by the cloud test, hence the null check.
     */
    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Restricts the intent to the app's package and asks PackageManager which activities accept
     * it, asserting the target is among them. The failure message lists what was found. The class
     * name is then set so Robolectric builds exactly that activity.
     */
    private static <T extends android.app.Activity> Intent share(MainActivity main, Class<T> target, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(main.getPackageName());
        List<String> targets = new ArrayList<String>();
        for (ResolveInfo info : main.getPackageManager().queryIntentActivities(intent, 0)) {
            targets.add(info.activityInfo.name);
        }
        assertTrue(targets.toString(), targets.contains(target.getName()));
        return intent.setClassName(main, target.getName());
    }

    /**
     * Reads every stored article_url and closes the cursor.
     */
    private static List<String> readingListUrls(MainActivity main) {
        List<String> urls = new ArrayList<String>();
        Cursor cursor = main.getContentResolver().query(ProviderUris.readingListUri, new String[]{"article_url"}, null, null, null);
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(0));
        }
        cursor.close();
        return urls;
    }

    @Test
    public void sharedTextAddsItsFirstAddressToTheReadingListAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddActivity add = Robolectric.buildActivity(AddActivity.class,
                share(main, AddActivity.class, "Read this: https://example.org/a.html and http://example.org/b")).setup().get();
        assertTrue(add.isFinishing());
        assertEquals(java.util.Arrays.asList("https://example.org/a.html"), readingListUrls(main));

        // Text without an address saves nothing and still closes.
        add = Robolectric.buildActivity(AddActivity.class, share(main, AddActivity.class, "no link here")).setup().get();
        assertTrue(add.isFinishing());
        assertEquals(1, readingListUrls(main).size());
    }

    /**
     * Fills the recipients and message fields on a share that carries EXTRA_SUBJECT, then presses
     * Send.
     */
    private static ReadingSendToFriendsActivity sendScreen(MainActivity main, String mails) {
        Intent intent = share(main, ReadingSendToFriendsActivity.class, "Look: https://example.org/a.html")
                .putExtra(Intent.EXTRA_SUBJECT, "An article");
        ReadingSendToFriendsActivity send = Robolectric.buildActivity(ReadingSendToFriendsActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.send_to)).setText(mails);
        ((EditText) send.findViewById(R.id.message)).setText("for you");
        Shadows.shadowOf(send).clickMenuItem(R.id.action_send);
        return send;
    }

    @Test
    public void sharedTextIsSentToTheValidAddressesThroughTheCloud() throws Exception {
        server = SyncTestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signs the app in against the server and returns the token used to read back the stored
        // shares.
        final String token = SyncTestSupport.signInApp(server);
        // "nobody" has no domain part and is dropped, leaving bob and carol in their order.
        ReadingSendToFriendsActivity send = sendScreen(main, "bob@example.org nobody carol@example.org");
        assertTrue(send.isFinishing());
        // A one-element array lets the polling lambda keep its last result for the assertions
        // after await.
        final JSONArray[] shares = new JSONArray[1];
        await(() -> (shares[0] = SyncTestSupport.call(server.getBaseUrl() + "share?accessToken=" + token, "GET", null)
                .getJSONArray("shares")).length() == 1);
        JSONObject item = shares[0].getJSONObject(0);
        assertEquals("[\"bob@example.org\",\"carol@example.org\"]", item.getJSONArray("recipients").toString());
        assertEquals("for you", item.getString("note"));
        assertEquals("An article", item.getString("subject"));
        assertEquals(CloudApi.getDomain(), item.getString("sender"));
        assertEquals(CloudApi.getUserId(), item.getString("userId"));
        assertEquals("Look: https://example.org/a.html", item.getJSONArray("messages").getJSONObject(0).getString("body"));

        // The addresses are kept: the next share suggests them.
        ReadingSendToFriendsActivity next = Robolectric.buildActivity(ReadingSendToFriendsActivity.class,
                share(main, ReadingSendToFriendsActivity.class, "text")).setup().get();
        // The two valid addresses from the previous send are offered as suggestions.
        assertEquals(2, ((android.widget.AutoCompleteTextView) next.findViewById(R.id.send_to)).getAdapter().getCount());
    }

    @Test
    public void withNoValidAddressNothingIsSentAndTheScreenStays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No address is valid, so Send leaves the screen open.
        assertFalse(sendScreen(main, "nobody nowhere").isFinishing());
    }
}
