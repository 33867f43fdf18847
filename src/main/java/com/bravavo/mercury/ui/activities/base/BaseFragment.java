package com.bravavo.mercury.ui.activities.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that keeps its view: a pager may drop and ask for it again, and gets the same one,
 * already set up (initialized).
 */
public class BaseFragment extends Fragment {

    protected boolean initialized;
    private View rootView;

    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, int layoutId) {
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }
}
