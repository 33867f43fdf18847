package syncserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The sync server's WebSocket relay (part of the {@link SyncServer} stand-in). A socket's
 * protocol-0 handshake registers it under its "from" client id ("userId#deviceId") once the
 * access token is checked; protocol-1 frames go unchanged to the socket registered for "to"
 * (kept until it connects when "durable"); protocol 1024 closes the socket.
 */
public class Relay extends WebSocketServer {

    private final SyncServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, WebSocket> clients = new HashMap<>();
    private final Map<String, List<String>> waiting = new HashMap<>();

    Relay(SyncServer server) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.server = server;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject frame = new JSONObject(message);
            int protocol = frame.optInt("protocol", -1);
            if (protocol == 0) {
                register(conn, frame);
            } else if (protocol == 1) {
                deliver(frame.optString("to"), message, frame.optBoolean("durable"));
            } else if (protocol == 1024) {
                conn.close(1000);
            }
        } catch (JSONException e) {
            conn.close(1003, "not JSON");
        }
    }

    private void register(WebSocket conn, JSONObject frame) throws JSONException {
        String from = frame.getString("from");
        String token = frame.getJSONObject("body").optString("accessToken");
        String userId = server.userOf(token);
        if (userId == null || !from.startsWith(userId + "#")) {
            conn.close(1008, "invalid access token");
            return;
        }
        List<String> queued;
        synchronized (this) {
            conn.setAttachment(from);
            clients.put(from, conn);
            queued = waiting.remove(from);
        }
        if (queued != null) {
            for (String text : queued) {
                conn.send(text);
            }
        }
    }

    private void deliver(String to, String text, boolean durable) {
        WebSocket target;
        synchronized (this) {
            target = clients.get(to);
            if ((target == null || !target.isOpen()) && durable) {
                List<String> queue = waiting.get(to);
                if (queue == null) {
                    queue = new ArrayList<>();
                    waiting.put(to, queue);
                }
                queue.add(text);
                return;
            }
        }
        if (target != null && target.isOpen()) {
            target.send(text);
        }
    }

    /** Sends the text to every open socket of the user but the one registered as "except". */
    int sendToUser(String userId, String except, String text) {
        int sent = 0;
        for (WebSocket conn : socketsOf(userId)) {
            if (!conn.getAttachment().equals(except)) {
                conn.send(text);
                sent++;
            }
        }
        return sent;
    }

    /** Client ids of the user's open sockets. */
    public synchronized List<String> clientsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (WebSocket conn : socketsOf(userId)) {
            ids.add(conn.<String>getAttachment());
        }
        return ids;
    }

    private synchronized List<WebSocket> socketsOf(String userId) {
        List<WebSocket> list = new ArrayList<>();
        for (Map.Entry<String, WebSocket> e : clients.entrySet()) {
            if (e.getKey().startsWith(userId + "#") && e.getValue().isOpen()) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (this) {
            String id = conn.getAttachment();
            if (id != null && clients.get(id) == conn) {
                clients.remove(id);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        started.countDown();
    }
}
