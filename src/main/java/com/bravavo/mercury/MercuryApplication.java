package com.bravavo.mercury;

import android.app.Application;

/**
 * Keeps the application object so code without a Context (toasts, settings, network checks) can
 * reach one.
 */
public class MercuryApplication extends Application {

    private static MercuryApplication instance;

    public static MercuryApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
