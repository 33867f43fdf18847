package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravavo.mercury.R;

/**
 * The text a list shows while it has no items. It is added next to the list, since a list only
 * hides or shows its empty view.
 */
public class EmptyViewFactory {

    public static View create(Context context, AbsListView list) {
        TextView view = new TextView(context);
        view.setText(R.string.music_empty);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) list.getParent();
        if (parent != null) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }
}
