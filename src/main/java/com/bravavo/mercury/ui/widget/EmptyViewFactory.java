package com.bravavo.mercury.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * The empty-list view under the music pages' name (EmptyViewHelper makes it).
 */
public class EmptyViewFactory {

    public static View create(Context context, AbsListView list) {
        return EmptyViewHelper.createEmptyView((Activity) context, list);
    }
}
