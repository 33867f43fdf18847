package com.bravavo.mercury.utils.sync;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.utils.bookmarksync.BookmarkMerger;
import com.sync.CloudSyncClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud account and its requests: credentials, the one access token, ids, URLs and payloads.
 * Everything is kept in the app's one preference store.
 */
public class CloudApi {

    public static final String DOMAIN = "mercury";

    private static final String KEY_ACCOUNT_ID = "cloud_account_id";
    private static final String KEY_USERNAME = "cloud_username";
    private static final String KEY_PASSWORD = "cloud_password";
    private static final String KEY_DEVICE_ID = "cloud_device_id";
    private static final String KEY_ACCESS_TOKEN = "cloud_access_token";
    private static final String KEY_LAST_VERSION = "cloud_last_version";

    private static SharedPreferences prefs() {
        return AppSettings2.getInstance().getPreferences();
    }

    private static String get(String key) {
        return prefs().getString(key, "");
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    /**
     * Makes sure this device has an id and credentials (generated for a new account), and the
     * URLs follow the server setting.
     */
    public static void ensureInitialized() {
        ApiUrls.refresh();
        if (TextUtils.isEmpty(get(KEY_DEVICE_ID))) {
            put(KEY_DEVICE_ID, UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        }
        if (TextUtils.isEmpty(get(KEY_USERNAME))) {
            setCredentials("user-" + getDeviceId(), UUID.randomUUID().toString());
        }
    }

    /** The account to sign in to (an existing one on another device, or a new one). */
    public static void setCredentials(String username, String password) {
        put(KEY_USERNAME, username);
        put(KEY_PASSWORD, password);
    }

    public static String getUsername() {
        return get(KEY_USERNAME);
    }

    public static String getDomain() {
        return DOMAIN;
    }

    public static String getAccountId() {
        return get(KEY_ACCOUNT_ID);
    }

    public static void setAccountId(String accountId) {
        put(KEY_ACCOUNT_ID, accountId);
    }

    public static String getAccessToken() {
        return get(KEY_ACCESS_TOKEN);
    }

    static void setAccessToken(String token) {
        put(KEY_ACCESS_TOKEN, token);
        if (isLoggedIn()) {
            CloudSyncClient.getInstance().notifySignIn();
            SyncManager.reconnectSync();
        }
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccountId()) && !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Closes the live socket and forgets the account's token and sync state; the credentials stay
     * for the next sign-in.
     */
    public static void signOut() {
        SyncManager.disconnectSocket();
        prefs().edit().remove(KEY_ACCOUNT_ID).remove(KEY_ACCESS_TOKEN).remove(KEY_LAST_VERSION).commit();
        CloudSyncClient.getInstance().notifySignOut();
    }

    /** The server's id of the account: the account id ("username@domain"). */
    public static String getUserId() {
        return getAccountId();
    }

    public static String getDeviceId() {
        return get(KEY_DEVICE_ID);
    }

    public static String getAppId() {
        return MercuryApplication.getInstance().getPackageName();
    }

    public static JSONObject getGuestLoginPayload() {
        try {
            return new JSONObject().put("deviceId", getDeviceId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getLoginUrl() {
        return ApiUrls.LOGIN_URL;
    }

    public static JSONObject getLoginPayload() {
        try {
            return new JSONObject().put("username", getUsername()).put("password", get(KEY_PASSWORD))
                    .put("domain", getDomain()).put("deviceId", getDeviceId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Enqueues a GET whose answer is plain text. */
    public static void requestString(RequestQueue queue, String url, Response.Listener<String> listener,
                                     Response.ErrorListener errorListener) {
        queue.add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }

    /** Asks the server for the account's online devices but this one: their client ids. */
    public static void requestOtherDevices(RequestQueue queue, final Response.Listener<List<String>> listener,
                                           Response.ErrorListener errorListener) {
        final String me = getUserId() + "#" + getDeviceId();
        queue.add(new JsonObjectRequest(ApiUrls.DEVICES_URL + "?accessToken=" + encode(getAccessToken()), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<String> ids = new ArrayList<String>();
                        JSONArray devices = response.optJSONArray("devices");
                        for (int i = 0; devices != null && i < devices.length(); i++) {
                            if (!devices.optString(i).equals(me)) {
                                ids.add(devices.optString(i));
                            }
                        }
                        listener.onResponse(ids);
                    }
                }, errorListener));
    }

    /** A POST of the JSON body. */
    public static JsonObjectRequest createJsonRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        return new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener);
    }

    /**
     * A GET of one page of bookmarks. The body is read as ISO-8859-1: the callers turn the text
     * back into those bytes and decode them as UTF-8.
     */
    public static JsonObjectRequest createPullRequest(String url, Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new JSONObject(new String(response.data, "ISO-8859-1")),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        request.setShouldCache(false);
        return request;
    }

    public static String buildPullUrl(int pageSize) {
        return ApiUrls.BOOKMARKS_URL + "?accessToken=" + encode(getAccessToken())
                + "&version=" + encode(get(KEY_LAST_VERSION)) + "&size=" + pageSize;
    }

    public static void setLastVersion(String version) {
        put(KEY_LAST_VERSION, version);
    }

    public static String getPushUrl() {
        return ApiUrls.BOOKMARKS_URL;
    }

    /**
     * Every local bookmark and folder (but the roots) for the server, the local root ids named as
     * the server names them.
     */
    public static JSONObject getPushPayload() {
        try {
            JSONArray entities = new JSONArray();
            for (BookmarkRecord record : BookmarkMerger.getAllBookmarks()) {
                if (serverRootId(record.getUuid()) != null) {
                    continue;
                }
                String parent = serverRootId(record.getParentId());
                JSONObject data = new JSONObject().put("isFolder", record.getType() == BookmarkRecord.TYPE_FOLDER)
                        .put("url", record.getUrl()).put("pid", parent != null ? parent : record.getParentId())
                        .put("index", record.getIndex()).put("title", record.getTitle());
                JSONObject entity = new JSONObject().put("id", record.getUuid()).put("status", record.getStatus())
                        .put("data", data);
                if (!TextUtils.isEmpty(record.getPasscode())) {
                    data.put("passcode", record.getPasscode());
                    entity.put("passcode", record.getPasscode());
                }
                entities.put(entity);
            }
            return new JSONObject().put("accessToken", getAccessToken())
                    .put("from", getUserId() + "#" + getDeviceId()).put("entities", entities);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's name of a local root folder id, or null for any other id. */
    public static String serverRootId(String localId) {
        return "UUID_ROOT_ID".equals(localId) ? "BookmarksRoot" : "UUID_BAR_ID".equals(localId) ? "BookmarksBar"
                : "UUID_OTHERS_ID".equals(localId) ? "OtherBookmarks" : null;
    }

    /** The local id of a server root folder name; any other id is returned as it is. */
    public static String localRootId(String serverId) {
        return "BookmarksRoot".equals(serverId) ? "UUID_ROOT_ID" : "BookmarksBar".equals(serverId) ? "UUID_BAR_ID"
                : "OtherBookmarks".equals(serverId) ? "UUID_OTHERS_ID" : serverId;
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
