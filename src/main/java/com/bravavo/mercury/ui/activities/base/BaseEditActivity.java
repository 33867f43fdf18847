package com.bravavo.mercury.ui.activities.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;

import com.bravavo.mercury.R;

/**
 * An editing screen. Once a change is flagged with setDisplayWarning, leaving by back asks
 * whether to save (onSaveChanges) or discard it.
 */
public abstract class BaseEditActivity extends ActionBarActivity {

    private boolean displayWarning;

    protected abstract void onSaveChanges();

    public void setDisplayWarning(boolean displayWarning) {
        this.displayWarning = displayWarning;
    }

    @Override
    public void onBackPressed() {
        if (!displayWarning) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.edit_unsaved_changes)
                .setPositiveButton(R.string.edit_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSaveChanges();
                    }
                })
                .setNegativeButton(R.string.edit_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
