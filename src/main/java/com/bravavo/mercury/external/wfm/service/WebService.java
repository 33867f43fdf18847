/*
 * A bound service that owns at most one WebServer. A screen binds, gets the service through
 * LocalBinder and sets a listener, which starts the server at the configured port on the external
 * storage root and reports the result. onDestroy stops a running server and tells the last
 * listener.
 */
package com.bravavo.mercury.external.wfm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.bravavo.mercury.external.wfm.serv.WebServer;
import com.bravavo.mercury.external.wfm.serv.WebServer.OnWebServListener;
import com.bravavo.mercury.utils.ServerConfig;

import java.io.IOException;

/**
 * Runs the Wi-Fi transfer server while a screen is bound to it.
 */
public class WebService extends Service {

    /**
     * Returns the service object directly, so it works only for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public WebService getService() {
            return WebService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private WebServer server;
    private OnWebServListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Starts the server once a listener is there to hear how it went. */
    public void setOnWebServListener(OnWebServListener listener) {
        this.listener = listener;
        // Once a server exists, a later call only replaces the listener and does not restart it.
        if (server == null) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // The server stays null, so a later call tries again.
                listener.onError(WebServer.ERR_STORE);
                return;
            }
            server = new WebServer(ServerConfig.PORT, Environment.getExternalStorageDirectory());
            try {
                server.start();
                listener.onStarted();
            } catch (IOException e) {
                // Cleared so a later call can try to start again.
                server = null;
                listener.onError(WebServer.ERR_NETWORK);
            }
        }
    }

    public boolean isRunning() {
        // Also false after a failed start or once the server has stopped.
        return server != null && server.isAlive();
    }

    @Override
    public void onDestroy() {
        // The listener hears onStopped only if a server was running.
        if (server != null) {
            server.stop();
            server = null;
            if (listener != null) {
                listener.onStopped();
            }
        }
        super.onDestroy();
    }
}
