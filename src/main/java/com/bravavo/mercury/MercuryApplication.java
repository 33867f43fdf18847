/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it through getInstance, which returns null until onCreate has run. It also holds one image
 * manager for the whole process and one image loader per application object. A lifecycle callback
 * registered in onCreate records the resumed activity through a weak reference, so
 * getCurrentActivity can return it without keeping a finished activity alive. The Wi-Fi transfer
 * counter is changed only through its synchronized begin and end methods.
 */
package com.bravavo.mercury;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bravavo.image.ImageManager;
import com.bravavo.mercury.utils.TaggedImageLoader;

import java.lang.ref.WeakReference;

/**
 * Keeps the application object so code without a Context (toasts, settings, network checks) can
 * reach one.
 */
public class MercuryApplication extends Application {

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
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
    }

    /**
     * Starts empty, so getCurrentActivity returns null until the first activity resumes.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /** The activity in front (resumed), or null. */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    private class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The pause clears the field only if it still holds this activity, so a pause that
            // arrives after another activity's resume does not wipe the newer one.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<Activity>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Wi-Fi transfer screens open now. */
    private int wifiTransfers;

    /** A Wi-Fi transfer screen opened; paired with endWifiTransfer. */
    public synchronized void beginWifiTransfer() {
        // Synchronized with endWifiTransfer, so calls from different threads do not lose a change
        // to the count.
        wifiTransfers++;
    }

    public synchronized void endWifiTransfer() {
        wifiTransfers--;
    }
}
