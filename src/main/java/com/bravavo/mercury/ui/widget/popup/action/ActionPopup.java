/*
 * Shows an AlertDialog that announces a finished download: its positive button runs the listener,
 * and its cancel button just closes it. setActivity must run before show, because the dialog is
 * built on that activity. dismiss closes the dialog only if it is still on screen.
 */
package com.bravavo.mercury.ui.widget.popup.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bravavo.mercury.R;

/**
 * A popup offering one action once a download has finished: "Open", or close it.
 */
public class ActionPopup {

    private final String tag;
    private final ActionListener listener;
    private Activity activity;
    private AlertDialog dialog;

    public ActionPopup(String tag, ActionListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public String getTag() {
        return tag;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new dialog and replaces the stored one, so dismiss only reaches the
     * latest dialog.
     */
    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.download_finished)
                .setPositiveButton(R.string.download_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Both target and info arrive as null here, so a listener used with this
                        // popup must accept nulls.
                        listener.onAction(null, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void dismiss() {
        // dialog stays null until show runs, so calling dismiss before show does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
