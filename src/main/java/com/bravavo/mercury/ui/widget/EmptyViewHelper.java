package com.bravavo.mercury.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavo.mercury.R;

/**
 * An empty-list view that runs an action when tapped.
 */
public class EmptyViewHelper {

    public static View create(Activity activity, ListView list, View.OnClickListener onClick) {
        TextView view = (TextView) EmptyViewFactory.create(activity, list);
        view.setText(R.string.music_playlist_empty);
        view.setOnClickListener(onClick);
        return view;
    }
}
