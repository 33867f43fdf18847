/*
 * Asks for a locked folder's passcode in a dialog and opens the folder's screen only when the
 * typed text hashes to the given passcode hash; a wrong entry shows a short toast and leaves the
 * folder closed.
 */
package com.bravavo.mercury.utils.folder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.FileSourceType;
import com.bravavo.mercury.ui.activities.filemanager.SubFolderActivity;
import com.bravavo.mercury.utils.CacheKeyUtils;

/**
 * Opens a locked folder: its passcode (kept hashed, see AppSettings2.lookup) is asked first.
 */
public class FolderOpener {

    public static void open(final Fragment fragment, final FileItem item, final String passcodeHash,
                            final FileSourceType sourceType) {
        // Declared final so the OK listener below can read what was typed at the moment the button
        // is pressed.
        final EditText input = new EditText(fragment.getActivity());
        // The password variation masks the characters as they are typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Cancel has no listener, so it only closes the dialog; nothing is checked until OK is
        // pressed.
        new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.enter_password).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text goes through the same CacheKeyUtils.hash that the stored
                        // value must come from and is compared as a string, so any difference in
                        // case or spacing gives a different hash and fails.
                        if (CacheKeyUtils.hash(input.getText().toString()).equals(passcodeHash)) {
                            SubFolderActivity.start(fragment, item, sourceType);
                        } else {
                            Toast.makeText(fragment.getActivity(), R.string.filemanager_wrong_password, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
