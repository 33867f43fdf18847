package com.bravavo.mercury.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavo.mercury.R;

/**
 * The "no files" text a list shows while it is empty, placed beside the list in its parent.
 */
public class EmptyViewHelper {

    public static TextView createEmptyView(Activity activity, AbsListView list) {
        TextView empty = new TextView(activity);
        empty.setText(R.string.filemanager_empty);
        empty.setGravity(Gravity.CENTER);
        empty.setVisibility(android.view.View.GONE);
        ((ViewGroup) list.getParent()).addView(empty, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return empty;
    }

    /** The empty view, showing the text; tapping it runs the listener. */
    public static TextView create(Activity activity, ListView list, View.OnClickListener onClick) {
        TextView empty = createEmptyView(activity, list);
        empty.setText(R.string.music_playlist_empty);
        empty.setOnClickListener(onClick);
        return empty;
    }
}
