/*
 * Routes every HTTP request through handle by path. Sign-in, guest, balancer, navigation, Pocket
 * and dashboard-list calls need no token. Every other call needs an access token, read from a POST
 * body or else from the query string. Account, token, bookmark, reading-list, share and Pocket
 * state lives in maps guarded by this object's lock, and one version counter is shared by all
 * accounts. A bookmark push or reading-list merge that changes something sends a sync notice
 * through the relay to the user's other sockets, after leaving the lock. Malformed JSON answers
 * 400, other runtime failures 500, and a null result (wrong password) 401. start brings up the
 * relay before the HTTP server, since the balancer's answer carries the relay's port.
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud sync server the app talks to (it can't be had): a small local server on
 * 127.0.0.1. It signs in any account (creating it on first use) and issues tokens, answers the
 * balancer with the address of its WebSocket relay ({@link Relay}), stores the bookmarks each
 * account pushes under growing versions and pages them back, keeps each account's reading list
 * (merging what a device sends, answering the whole list), and serves the dashboard config,
 * the cloud params, the navigation sites and the dashboard list from the files in its data folder
 * (config.json, navigation.json, dashboard_list.json). Start: {@code mvn -q test-compile exec:java@sync-server}
 * (arguments: HTTP port, data folder).
 */
public class SyncServer {

    private final File dataDir;
    private HttpServer http;
    private Relay relay;

    /** "username@domain" → account. */
    private final Map<String, Account> accounts = new HashMap<>();
    /** token → user id. */
    private final Map<String, String> tokens = new HashMap<>();
    /** user id → bookmark entities by id, each {id, status, version, passcode?, data}. */
    private final Map<String, LinkedHashMap<String, JSONObject>> bookmarks = new HashMap<>();
    private long nextVersion = 1000000;
    /** user id → reading-list items by url, each {uuid, title, url, create_time}. */
    private final Map<String, LinkedHashMap<String, JSONObject>> readingLists = new HashMap<>();
    /** user id → the reading-list shares the user sent to friends, as given. */
    private final Map<String, JSONArray> shares = new HashMap<>();
    /** The Pocket list of the Pocket path (a stand-in for that outside service): item id → item, as given. */
    private final LinkedHashMap<String, JSONObject> pocketItems = new LinkedHashMap<>();

    private static class Account {
        String userId;
        String password;
    }

    public SyncServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        SyncServer server = new SyncServer(data);
        server.start(port);
        System.out.println("sync server on http://127.0.0.1:" + server.getPort()
                + "/, relay on port " + server.relay.getPort());
    }

    /** Starts the HTTP server on the port (0: any free one) and the relay on a free port. */
    public void start(int port) throws Exception {
        relay = new Relay(this);
        relay.startAndWait();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() throws Exception {
        http.stop(0);
        relay.stop(1000);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public Relay getRelay() {
        return relay;
    }

    synchronized String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        try {
            JSONObject body = "POST".equals(method) ? new JSONObject(readBody(ex.getRequestBody())) : null;
            if (path.equals("/account/login")) {
                reply(ex, 200, login(body));
            } else if (path.equals("/account/guest")) {
                reply(ex, 200, guestLogin(body));
            } else if (path.startsWith("/balancer/")) {
                if (userExists(path.substring("/balancer/".length()))) {
                    send(ex, 200, "text/plain", "ws://127.0.0.1:" + relay.getPort() + "/relay");
                } else {
                    reply(ex, 404, error("unknown user"));
                }
            } else if (path.equals("/navigation")) {
                reply(ex, 200, readData("navigation.json"));
            } else if (path.equals("/pocket/add")) {
                reply(ex, 200, pocketAdd(body.getJSONArray("items")));
            } else if (path.equals("/pocket/get")) {
                reply(ex, 200, pocketGet(body.optInt("offset"), body.optInt("count", 30)));
            } else if (path.equals("/dashboard/list")) {
                reply(ex, 200, readData("dashboard_list.json"));
            } else {
                // Everything else is for a signed-in token.
                String token = body != null ? body.optString("accessToken", null) : query.get("accessToken");
                String userId = userOf(token);
                if (userId == null) {
                    reply(ex, 401, error("invalid access token"));
                } else if (path.equals("/bookmarks") && "GET".equals(method)) {
                    replyLatin1(ex, pull(userId, query.get("version"), query.get("size")));
                } else if (path.equals("/bookmarks")) {
                    reply(ex, 200, push(userId, body));
                } else if (path.equals("/readinglist")) {
                    reply(ex, 200, mergeReadingList(userId, body));
                } else if (path.equals("/share")) {
                    reply(ex, 200, share(userId, body));
                } else if (path.equals("/changes")) {
                    reply(ex, 200, changed(userId, body.optString("from"), body.optString("schema")));
                } else if (path.equals("/devices")) {
                    reply(ex, 200, new JSONObject().put("devices", new JSONArray(relay.clientsOf(userId))));
                } else if (path.equals("/dashboard")) {
                    reply(ex, 200, readData("config.json").getJSONObject("dashboard"));
                } else if (path.equals("/params")) {
                    reply(ex, 200, readData("config.json").getJSONObject("params"));
                } else {
                    reply(ex, 404, error("no such call"));
                }
            }
        } catch (JSONException e) {
            reply(ex, 400, error("bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            reply(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Signs in; an unknown account is created. A known one must give its password. */
    private synchronized JSONObject login(JSONObject body) throws JSONException {
        String name = body.getString("username") + "@" + body.getString("domain");
        Account account = accounts.get(name);
        if (account == null) {
            account = new Account();
            account.userId = name;
            account.password = body.optString("password");
            accounts.put(name, account);
        } else if (!account.password.equals(body.optString("password"))) {
            return null;
        }
        return issue(account.userId);
    }

    private synchronized JSONObject guestLogin(JSONObject body) throws JSONException {
        return issue("guest-" + (body == null ? "" : body.optString("deviceId")));
    }

    private JSONObject issue(String userId) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return new JSONObject().put("accessToken", token).put("userId", userId);
    }

    /** Keeps a share (POST) and answers the user's shares so far. */
    private synchronized JSONObject share(String userId, JSONObject body) throws JSONException {
        JSONArray sent = shares.computeIfAbsent(userId, k -> new JSONArray());
        if (body != null) {
            sent.put(body.getJSONObject("item"));
        }
        return new JSONObject().put("shares", sent);
    }

    private synchronized JSONObject pocketAdd(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            pocketItems.put(items.getJSONObject(i).getString("item_id"), items.getJSONObject(i));
        }
        return new JSONObject().put("status", 1);
    }

    /** One page of the Pocket list, in the order added; an empty list past its end. */
    private synchronized JSONObject pocketGet(int offset, int count) throws JSONException {
        JSONObject list = new JSONObject();
        int i = 0;
        for (Map.Entry<String, JSONObject> item : pocketItems.entrySet()) {
            if (i >= offset && i < offset + count) {
                list.put(item.getKey(), item.getValue());
            }
            i++;
        }
        return new JSONObject().put("status", 1).put("list", list);
    }

    private synchronized boolean userExists(String userId) {
        return tokens.containsValue(userId);
    }

    /** Entities newer than the version, oldest first, at most size of them. */
    private synchronized JSONObject pull(String userId, String version, String size) throws JSONException {
        long after = version == null || version.isEmpty() || "null".equals(version) ? 0 : Long.parseLong(version);
        int max = size == null ? 250 : Integer.parseInt(size);
        List<JSONObject> newer = new ArrayList<>();
        for (JSONObject entity : userBookmarks(userId).values()) {
            if (entity.getLong("version") > after) {
                newer.add(entity);
            }
        }
        newer.sort((a, b) -> Long.compare(a.optLong("version"), b.optLong("version")));
        JSONArray page = new JSONArray();
        String last = version == null ? "" : version;
        for (int i = 0; i < newer.size() && i < max; i++) {
            page.put(newer.get(i));
            last = newer.get(i).getString("version");
        }
        return new JSONObject().put("lastVersion", last).put("entities", page);
    }

    /** Stores each pushed entity that is new or changed under a new version. */
    private JSONObject push(String userId, JSONObject body) throws JSONException {
        int changed = 0;
        String last;
        synchronized (this) {
            LinkedHashMap<String, JSONObject> store = userBookmarks(userId);
            JSONArray entities = body.getJSONArray("entities");
            for (int i = 0; i < entities.length(); i++) {
                JSONObject in = entities.getJSONObject(i);
                String id = in.getString("id");
                JSONObject old = store.get(id);
                JSONObject entity = new JSONObject().put("id", id).put("status", in.getInt("status"))
                        .put("data", in.getJSONObject("data"));
                if (in.has("passcode")) {
                    entity.put("passcode", in.getString("passcode"));
                }
                if (old != null && sameContent(old, entity)) {
                    continue;
                }
                entity.put("version", String.valueOf(nextVersion++));
                store.put(id, entity);
                changed++;
            }
            last = String.valueOf(nextVersion - 1);
        }
        if (changed > 0) {
            changed(userId, body.optString("from"), "bookmark");
        }
        return new JSONObject().put("lastVersion", last).put("changed", changed);
    }

    /** Keeps the sent items the account's list lacks; answers the whole list. */
    private JSONObject mergeReadingList(String userId, JSONObject body) throws JSONException {
        JSONArray all = new JSONArray();
        int added = 0;
        synchronized (this) {
            LinkedHashMap<String, JSONObject> list = readingLists.computeIfAbsent(userId, k -> new LinkedHashMap<>());
            JSONArray items = body.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (list.putIfAbsent(item.getString("url"), item) == null) {
                    added++;
                }
            }
            for (JSONObject item : list.values()) {
                all.put(item);
            }
        }
        if (added > 0) {
            changed(userId, body.optString("from"), "readinglist");
        }
        return new JSONObject().put("items", all);
    }

    private static boolean sameContent(JSONObject old, JSONObject entity) throws JSONException {
        return old.getInt("status") == entity.getInt("status")
                && old.optString("passcode").equals(entity.optString("passcode"))
                && old.getJSONObject("data").toString().equals(entity.getJSONObject("data").toString());
    }

    /** Tells the account's other sockets that its data of this schema changed. */
    private JSONObject changed(String userId, String from, String schema) throws JSONException {
        JSONObject notice = new JSONObject().put("protocol", 1).put("code", 0).put("from", "server")
                .put("time", System.currentTimeMillis())
                .put("body", new JSONObject().put("type", "sync").put("schema", schema));
        int sent = relay.sendToUser(userId, from, notice.toString());
        return new JSONObject().put("notified", sent);
    }

    private LinkedHashMap<String, JSONObject> userBookmarks(String userId) {
        LinkedHashMap<String, JSONObject> store = bookmarks.get(userId);
        if (store == null) {
            store = new LinkedHashMap<>();
            bookmarks.put(userId, store);
        }
        return store;
    }

    private JSONObject readData(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("errorMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int code, JSONObject json) throws IOException {
        if (json == null) {
            json = error("wrong password");
            code = 401;
        }
        send(ex, code, "application/json; charset=utf-8", json.toString());
    }

    /** Bookmark pages go out as UTF-8 bytes labelled ISO-8859-1, as the app reads them. */
    private static void replyLatin1(HttpExchange ex, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=ISO-8859-1");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
