package com.bravavo.mercury;

import com.bravavo.image.ImageManager;
import com.bravavo.mercury.utils.TaggedImageLoader;
import com.bravavo.mercury.utils.data.MercuryApplication2;

/**
 * Keeps the application object so code without a Context (toasts, settings, network checks) can
 * reach one.
 */
public class MercuryApplication extends MercuryApplication2 {

    private static MercuryApplication instance;
    private static final ImageManager imageManager = new ImageManager();
    private final TaggedImageLoader imageLoader = new TaggedImageLoader();

    public static MercuryApplication getInstance() {
        return instance;
    }

    public static ImageManager getImageManager() {
        return imageManager;
    }

    public TaggedImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Wi-Fi transfer screens open now. */
    private int wifiTransfers;

    /** A Wi-Fi transfer screen opened; paired with endWifiTransfer. */
    public synchronized void beginWifiTransfer() {
        wifiTransfers++;
    }

    public synchronized void endWifiTransfer() {
        wifiTransfers--;
    }
}
