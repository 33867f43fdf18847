/*
 * Binds the local WebService for a screen and makes the screen the service's start, stop and error
 * listener as soon as the binder arrives. Subclasses call doBindService and then read webService,
 * which stays null until the connection is made and goes back to null after a disconnect.
 * onDestroy unbinds, so the binding does not outlive the screen.
 */
package com.bravavo.mercury.external.wfm.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;

import com.bravavo.mercury.external.wfm.serv.WebServer.OnWebServListener;
import com.bravavo.mercury.external.wfm.service.WebService;

/**
 * Base for screens that bind WebService (the activity form of AbsWFMFragment). Once connected,
 * the service reports start, stop and error through the OnWebServListener methods.
 */
public abstract class WebServActivity extends ActionBarActivity implements OnWebServListener {

    protected WebService webService;
    private boolean isBound;

    /**
     * One connection object serves both bind and unbind; unbindService must receive the same
     * instance that bindService was given.
     */
    private final ServiceConnection servConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to WebService.LocalBinder, so the service must return that type
            // from its bind.
            webService = ((WebService.LocalBinder) service).getService();
            webService.setOnWebServListener(WebServActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Subclasses must null-check webService after a disconnect.
            webService = null;
        }
    };

    protected void doBindService() {
        bindService(new Intent(this, WebService.class), servConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    protected void doUnbindService() {
        // The flag guards unbindService, which throws when the connection is not registered, so
        // calling this twice or without a bind is harmless.
        if (isBound) {
            unbindService(servConnection);
            isBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding comes before the superclass teardown.
        doUnbindService();
        super.onDestroy();
    }
}
