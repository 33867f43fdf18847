package com.bravavo.mercury;

import android.app.Application;

import com.bravavo.image.ImageManager;

/**
 * Keeps the application object so code without a Context (toasts, settings, network checks) can
 * reach one.
 */
public class MercuryApplication extends Application {

    private static MercuryApplication instance;
    private static final ImageManager imageManager = new ImageManager();

    public static MercuryApplication getInstance() {
        return instance;
    }

    public static ImageManager getImageManager() {
        return imageManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
