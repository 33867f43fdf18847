package com.bravavo.mercury.analytics;

/**
 * Stand-in for the usage analytics service: events are accepted and not sent anywhere.
 */
public class UsageTracker {

    public static void trackSpeedDialClick() {
    }

    public static void trackSpeedDialItemClick() {
    }

    public static void trackSpeedDialOpen() {
    }

    public static void trackSpeedDialUrl(String url) {
    }

    public static void trackNavigationClick() {
    }

    public static void trackNavigationItemClick() {
    }

    public static void trackNavigationOpen() {
    }
}
