/*
 * Runs the cloud sync session for bookmarks, speed dials, reading list, pushed links and remote
 * passcodes. requestConnector asks a balance URL for a connector address, and openSocket then
 * connects, sends a protocol-0 handshake carrying the access token, and dispatches incoming
 * protocol-1 messages by their schema and type. pullSyncData starts a paged pull in which each
 * response appends entities to BookmarkMerger.remoteJson and requests again until no version or no
 * entities come back. It then merges local and remote bookmarks, pushes the result and records the
 * sync time. Outgoing messages go through MainActivity.instance.webSocket and name the sender as
 * the user id and device id joined by "#".
 */
package com.bravavo.mercury.utils.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravavo.mercury.R;
import com.bravavo.mercury.external.wfm.ui.WFMActivity2;
import com.bravavo.mercury.external.wfm.util.CommonUtil;
import com.bravavo.mercury.model.items.BookmarkItem;
import com.bravavo.mercury.model.items.SyncTask;
import com.bravavo.mercury.providers.ProviderUris;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.PasscodeActivity;
import com.bravavo.mercury.ui.activities.bookmark.BookmarkPanel;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.bookmarksync.BookmarkManager;
import com.bravavo.mercury.utils.bookmarksync.BookmarkMerger;
import com.bravavo.mercury.utils.data.BookmarkSyncHelper;
import com.bravavo.mercury.utils.data.SpeedDialManager;
import com.sync.CloudSyncClient;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

    /**
     * A weak reference, so this static field does not keep the panel alive. mergeLocalData and the
     * bookmark sync handler both skip the panel when this is null or already cleared.
     */
    public static WeakReference<BookmarkPanel> bookmarkPanel = null;

    /**
     * Does nothing until MainActivity has an instance with a socket, and then reuses that same
     * socket object for the new connection.
     */
    public static void reconnectSync() {
        if(MainActivity.instance != null && MainActivity.instance.webSocket != null) {
            requestConnector(MainActivity.instance, MainActivity.instance.getRequestQueue(), MainActivity.instance.webSocket);
        }
    }

    public static void pullSyncData(Context context, RequestQueue queue) {
        // init runs once, before the first page. The later pages only append to
        // BookmarkMerger.remoteJson, which mergeLocalData reads at the end.
        BookmarkMerger.init();
        pullEntities(queue, context);
    }

    public static void requestConnector(final Context context, RequestQueue queue, final WebSocketConnection connection) {
        try {
            // The client id is appended to the balance URL. The whole response body is then used
            // unchanged as the socket URL.
            final String balanceUrl = ApiUrls.BALANCE_URL + getClientId();
            AppUtils.log("==== balanceUrl ==== " + balanceUrl);
            CloudApi.requestString(queue, balanceUrl, new Response.Listener<String>() {
                public void onConnectorResponse(String connectorUrl) {
                    AppUtils.log("==== CONNECTOR_URL ==== " + connectorUrl);
                    openSocket(context, connection, connectorUrl);
                }
                public void onResponse(String s) {
                    onConnectorResponse(s);
                }
            }, new Response.ErrorListener() {
                // On failure nothing retries and no socket is opened. Only a later call to
                // requestConnector or reconnectSync tries again.
                public void onErrorResponse(VolleyError error) {
                    AppUtils.log("onErrorResponse" + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSyncedLink(Context context, String title, String url) {
        PrivateDataCleaner.getInstance().loadUrl(url);
        context.startActivity(new Intent(context, MainActivity.class));
        // The message text is read through MainActivity.instance, so an instance must already
        // exist when a link arrives.
        AppUtils.showMessage(MainActivity.instance.getString(R.string.link_out_of_sync) + title);
    }

    public static void closeConnection(WebSocketConnection connection) {
        if(connection != null && connection.isConnected()) {
            // Only a socket that reports itself connected gets a protocol-1024 message with an
            // empty body, sent just before the disconnect.
            connection.sendTextMessage("{\"protocol\":1024,\"from\":\"" + getClientId() + "\",\"time\":" + new Date().getTime() + ",\"body\":{}}");
            connection.disconnect();
        }
    }

    /**
     * The from argument is the peer that asked; it becomes this message's "to" field. The message
     * is marked durable, and the body carries the type and the local IP.
     */
    public static void sendWifiTransfer(String from, String ip) {
        String content = "{\"protocol\": 1,"
                + "\"code\": 0,"
                + "\"from\": \"" + getClientId() + "\","
                + "\"to\": \"" + from + "\","
                + "\"time\": " + new Date().getTime() + ","
                + "\"durable\": true,"
                + "\"body\": {"
                + "\"type\": \"wifi_transfer\","
                + "\"ip\": \"" + ip + "\"" +
                "}"
                + "}";

        AppUtils.log("==== content ==== " + content);
        if(MainActivity.instance != null && MainActivity.instance.webSocket != null ) {
            MainActivity.instance.webSocket.sendTextMessage(content);
        }
    }

    public static void sendLink(String from, String title, String url) {
        String content = "{\"protocol\": 1,"
                + "\"code\": 0,"
                + "\"from\": \"" + getClientId() + "\","
                + "\"to\": \"" + from + "\","
                + "\"time\": " + new Date().getTime() + ","
                + "\"durable\": true,"
                + "\"body\": {"
                + "\"type\": \"link\","
                + "\"title\": " + JSONObject.quote(title) + ","
                + "\"url\": " + JSONObject.quote(url) +
                "}"
                + "}";

        // The link is sent and the toast shown only when the socket reports itself connected.
        // Otherwise the link is dropped without notice.
        if(MainActivity.instance != null && MainActivity.instance.webSocket != null && MainActivity.instance.webSocket.isConnected()) {
            MainActivity.instance.webSocket.sendTextMessage(content);
            AppUtils.showToast(R.string.link_send);
        }
    }

    public static void disconnectSocket() {
        if(MainActivity.instance != null && MainActivity.instance.webSocket != null) {
            closeConnection(MainActivity.instance.webSocket);
        }
    }

    /**
     * Runs once, after the last pull page. The first four calls must stay in this order: reload
     * the database, load local bookmarks, parse the collected remote JSON, then classify. When
     * there are no remote items, nothing is merged or applied. Parents are remapped after the
     * matched items are merged and again after the folders, and folders are merged only when at
     * least one remote folder exists.
     */
    private static void mergeLocalData(Context context) {
        BookmarkManager.getInstance().reloadFromDatabase();
        BookmarkMerger.loadLocalBookmarks();
        BookmarkMerger.parseRemoteJson();
        BookmarkMerger.classifyBookmarks();

        if(BookmarkMerger.remoteCount >= 1) {
            BookmarkMerger.mergeMatchedItems();
            BookmarkMerger.remapParents();
            if(BookmarkMerger.remoteFolders.size() > 0) {
                BookmarkMerger.mergeFolders();
                BookmarkMerger.remapParents();
            }
            BookmarkMerger.mergeBookmarks();
            ArrayList<BookmarkItem> deletingRoot = new ArrayList<BookmarkItem>();
            ArrayList<BookmarkItem> subtreeFolders = new ArrayList<BookmarkItem>();
            for(BookmarkItem bi : BookmarkMerger.removedItems) {
                // The bar, others and root folders are taken out of the removal list so that
                // applyChanges does not see them as removals. Every removed or deleted folder
                // (type 1) is gathered for subtree deletion, including a root one.
                if(bi.getUuid().equals("UUID_BAR_ID") || bi.getUuid().equals("UUID_OTHERS_ID") || bi.getUuid().equals("UUID_ROOT_ID")) {
                    deletingRoot.add(bi);
                }
                if(bi.getType() == 1) {
                    subtreeFolders.add(bi);
                }
            }
            BookmarkMerger.removedItems.removeAll(deletingRoot);
            for(BookmarkItem bi : BookmarkMerger.deletedItems) {
                if(bi.getType() == 1) {
                    subtreeFolders.add(bi);
                }
            }
            // Subtrees are cleared only after the changes are applied and the panel has reloaded,
            // so the folder entries themselves are handled first.
            BookmarkMerger.applyChanges();
            if(bookmarkPanel != null) {
                BookmarkPanel panel = bookmarkPanel.get();
                if(panel != null) {
                    panel.reloadBookmarks();
                }
            }
            for(BookmarkItem bi : subtreeFolders) {
                BookmarkMerger.deleteSubtree(bi.getUuid());
            }
        }
    }

    private static void openSocket(final Context context, final WebSocketConnection connection, final String url) {
        try {
            connection.connect(url, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    AppUtils.log("===== onOpen ==== Status: Connected to " + url);
                    // The handshake is the first message on every open: protocol 0, the client id,
                    // the current time and the access token.
                    String handshakeStr = "{"
                            + "\"protocol\":0,"
                            + "\"from\":\"" + getClientId() + "\","
                            + "\"time\":" + new Date().getTime() + ","
                            + "\"body\":{"
                            + "\"accessToken\":\"" + CloudApi.getAccessToken() + "\""
                            + "}}";
                    AppUtils.log("==== handshake ==== " + getClientId());
                    connection.sendTextMessage(handshakeStr);
                }

                @Override
                public void onTextMessage(String payload) {
                    // Messages that arrive after logout are dropped before parsing, and so is a
                    // payload that is not valid JSON.
                    if (!CloudApi.isLoggedIn()) {
                        AppUtils.log("logout, no execute");
                        return;
                    }
                    if(!TextUtils.isEmpty(payload)) {
                        AppUtils.log("==== onTextMessage ==== Got payload: " + payload);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(payload);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Only messages with code 0, a body object and protocol 1 are acted on. A
                        // missing code or protocol defaults to -1 and is ignored.
                        int code = json.optInt("code",-1);
                        JSONObject body = json.optJSONObject("body");

                        if(code == 0 && body != null) {
                            int protocol = json.optInt("protocol",-1);

                            switch (protocol) {
                                case (1):
                                    String schemaInBody = body.optString("schema");
                                    String type = body.optString("type");
                                    // The speeddial and readinglist schemas refresh their data
                                    // whatever the type is, and they end the handling.
                                    if("speeddial".equals(schemaInBody)) {
                                        SpeedDialManager.refresh(context);
                                        return;
                                    }

                                    if("readinglist".equals(schemaInBody)) {
                                        BookmarkSyncHelper.refresh(context, ProviderUris.readingListUri);
                                        return;
                                    }

                                    if("sync".equals(type) && "bookmark".equals(schemaInBody)) {
                                        // The panel is called directly only when it is still
                                        // referenced and a passcode is enabled. Every other case
                                        // falls through to the queue check below.
                                        if(bookmarkPanel != null) {
                                            BookmarkPanel panel = bookmarkPanel.get();
                                            if(panel != null) {
                                                if(isPasscodeEnabled()) {
                                                    panel.onBookmarkSyncRequested();
                                                    return;
                                                }
                                            }
                                        }
                                        // queue the request only once; without a passcode it waits
                                        // until the panel resumes with one
                                        for(SyncTask task : PendingSyncQueue.tasks) {
                                            if ("bookmark".equals(task.getSchema()) && "sync".equals(task.getType())) {
                                                return;
                                            }
                                        }
                                        PendingSyncQueue.tasks.add(new SyncTask("bookmark", "sync"));
                                        return;
                                    }

                                    if("link".equals(type)) {
                                        String title = body.optString("title");
                                        String linkUrl = body.optString("url");
                                        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(linkUrl)) {
                                            return;
                                        }
                                        SyncManager.showSyncedLink(context, title, linkUrl);
                                        return;
                                    }

                                    // Unlike the branches above, this branch and the passcode
                                    // branch do not return. Since type holds a single value, the
                                    // later checks simply fail. The reply sends the sender a link
                                    // to port 8888 on this device's local IP.
                                    if("wifi_transfer".equals(type)) {
                                        String ip = CommonUtil.getSingleton().getLocalIpAddress(true);
                                        String remoteId = json.optString("from");
                                        if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(remoteId)) {
                                            return;
                                        }
                                        context.startActivity(new Intent(context, WFMActivity2.class));
                                        SyncManager.sendLink(remoteId,"File Manager", "http://" + ip + ":8888");
                                    }

                                    if("remote_passcode".equals(type)) {
                                        String scrambledPasscode = body.optString("new_passcode");
                                        // Exactly 16 characters are needed, which is what
                                        // sendRemotePasscode produces for a four-character
                                        // passcode. For example, "12a345b678c901d2" yields "abcd".
                                        if(TextUtils.isEmpty(scrambledPasscode) || scrambledPasscode.length() != 16) {
                                            return;
                                        }
                                        // every padded group of four carries one passcode character at its third position
                                        String passcode = scrambledPasscode.substring(2,3) + scrambledPasscode.substring(6,7) + scrambledPasscode.substring(10,11) + scrambledPasscode.substring(14,15);
                                        AppSettings2.getInstance().setPasscode(passcode);
                                        setPasscodeEnabled(true);
                                        Intent startPasscodeSettings = new Intent(context, PasscodeActivity.class);
                                        startPasscodeSettings.putExtra("method", 2);
                                        context.startActivity(startPasscodeSettings);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    AppUtils.log("Connection lost.");
                }

            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    public static void sendRemotePasscode(String from, String origPasscode) {
        // Each character grows to four, so a passcode of n characters becomes 4n characters. The
        // receiver accepts only 16, meaning a four-character passcode. For example, "1234" could
        // become "7319" "0522" "4837" "6140" joined together.
        Random random = new Random();
        String newPass = "";
        // pad each character with two random digits before it and one after it
        for(int i = 0 ; i < origPasscode.length() ; i++) {
            newPass += String.valueOf(random.nextInt(10)) + String.valueOf(random.nextInt(10)) + origPasscode.substring(i , i + 1) + String.valueOf(random.nextInt(10));
        }
        String content = "{\"protocol\": 1,"
                + "\"code\": 0,"
                + "\"from\": \"" + getClientId() + "\","
                + "\"to\": \"" + from + "\","
                + "\"time\": " + new Date().getTime() + ","
                + "\"durable\": true,"
                + "\"body\": {"
                + "\"type\": \"remote_passcode\","
                + "\"new_passcode\": \"" + newPass + "\"" +
                "}"
                + "}";

        AppUtils.log("==== content ==== " + content);
        if(MainActivity.instance != null && MainActivity.instance.webSocket != null) {
            MainActivity.instance.webSocket.sendTextMessage(content);
        }
    }

    /** A bookmark sync finished: its time is kept and the screens that show it are told. */
    public static void notifySyncCompleted() {
        AppSettings2.getAdBlockSettings().setLastSyncTime(System.currentTimeMillis());
        CloudSyncClient.getInstance().notifySyncCompleted();
    }

    private static void setPasscodeEnabled(boolean isPasscodeEnabled) {
        AppSettings2.getInstance().setPasscodeEnabled(isPasscodeEnabled);
    }

    public static boolean isPasscodeEnabled() {
        return AppSettings2.getInstance().isPasscodeEnabled();
    }

    /**
     * Each response either continues the chain or ends it. A page that has a usable version and
     * entities records the version with CloudApi.setLastVersion, appends every entity to
     * remoteJson and queues another request.
     */
    private static void pullEntities(final RequestQueue queue, final Context context) {
        queue.add(CloudApi.createPullRequest(CloudApi.buildPullUrl(250), new Response.Listener<JSONObject>() {

            public void handleEntities(JSONObject response) {
                try {
                    // The response text is turned into ISO-8859-1 bytes and read back as UTF-8.
                    // This restores UTF-8 text that had been decoded as Latin-1.
                    JSONObject result = new JSONObject(new String(response.toString().getBytes("ISO-8859-1"), "UTF-8"));
                    String lastVersion = "";
                    JSONArray entityArray = null;
                    if (result.has("lastVersion")) {
                        lastVersion = result.getString("lastVersion");
                    }
                    if (result.has("entities")) {
                        entityArray = result.getJSONArray("entities");
                    } else {
                        entityArray = new JSONArray();
                    }

                    // A version that is missing, empty or the literal "null", or an empty entity
                    // list, counts as a finished pull. It then runs merge, upload and the
                    // completion notice, in that order.
                    if (lastVersion == null || lastVersion.equals("") || lastVersion.equals("null") || entityArray.length() == 0) {
                        AppUtils.log("===== need no data to pull ======");
                        mergeLocalData(context);
                        uploadPendingData(queue, context);
                        notifySyncCompleted();
                    } else {
                        CloudApi.setLastVersion(result.getString("lastVersion"));
                        JSONArray resultArray = result.getJSONArray("entities");
                        for (int i = 0; i < resultArray.length(); i++) {
                            BookmarkMerger.remoteJson.put(resultArray.get(i));
                        }

                        // Each further page arrives as a new queue callback, so the pull does not
                        // build up a deeper call stack.
                        pullEntities(queue, context);
                    }
                } catch (JSONException e) {
                    // A parse failure ends the chain: no merge, upload or completion notice
                    // follows, and any entities already collected stay in remoteJson.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                handleEntities(response);
            }
        }, ApiUrls.errorListener));
    }

    private static void uploadPendingData(final RequestQueue queue, Context context) {
        // Nothing is pushed when BookmarkMerger holds no bookmarks. The push body comes from
        // CloudApi.getPushPayload.
        if(BookmarkMerger.getAllBookmarks().size() == 0) {
            return;
        }

        queue.add(CloudApi.createJsonRequest(CloudApi.getPushUrl(), CloudApi.getPushPayload(), new Response.Listener<JSONObject>() {
            public void handleUploadResponse(JSONObject response) {
                // The push response is only logged, while errors go to the shared
                // ApiUrls.errorListener. The sync is reported complete without waiting for this
                // response.
                AppUtils.log("====== Response Data =======" + response.toString());
            }

            @Override
            public void onResponse(JSONObject response) {
                handleUploadResponse(response);
            }
        }, ApiUrls.errorListener));
    }

    /**
     * The format is userId#deviceId. It is the "from" field of every outgoing message and the
     * suffix of the balance URL.
     */
    private static String getClientId() {
        return CloudApi.getUserId() + "#" + CloudApi.getDeviceId();
    }
}
