/*
 * A broadcast receiver that tells its NavigationGridFragment to reload its items.
 */
package com.bravavo.mercury.ui.activities.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The navigation sites changed: the fragment shows them again.
 */
class NavigationUpdateReceiver extends BroadcastReceiver {

    private final NavigationGridFragment fragment;

    NavigationUpdateReceiver(NavigationGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipped once the fragment is detached from its activity, since a reload would then have
        // no screen to update.
        if (fragment.getActivity() != null) {
            fragment.reloadItems();
        }
    }
}
