package com.bravavo.mercury.ui.widget.popup;

import android.app.Activity;

import com.bravavo.mercury.ui.widget.popup.action.ActionPopup;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one popup per tag: a new one closes the one shown before under the same tag.
 */
public class PopupManager {

    private static final Map<String, ActionPopup> popups = new HashMap<String, ActionPopup>();

    /** Binds the popup to the activity; show() then shows it. */
    public static ActionPopup show(Activity activity, ActionPopup popup) {
        ActionPopup old = popups.put(popup.getTag(), popup);
        if (old != null) {
            old.dismiss();
        }
        popup.setActivity(activity);
        return popup;
    }
}
