package com.bravavo.mercury.ui.activities.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The speed dial changed elsewhere: the fragment reads it again from storage.
 */
class SpeedDialUpdateReceiver extends BroadcastReceiver {

    private final SpeedDialFragment fragment;

    SpeedDialUpdateReceiver(SpeedDialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getActivity() != null) {
            fragment.reload(true);
        }
    }
}
