package com.bravavo.mercury.ui.activities.bookmark;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravavo.mercury.R;
import com.bravavo.mercury.utils.CacheKeyUtils;

/**
 * Edits a folder that has a passcode (reached after typing it): its name, a new passcode (empty
 * keeps the old one), or removing the passcode.
 */
public class CategoryPrivacyEditActivity extends BookmarksCategoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.folder_privacy_edit);
        passcodeInput.setHint(R.string.folder_hint_new_passcode);
        removePasscode.setVisibility(View.VISIBLE);
    }

    @Override
    protected String newPasscode(String typed) {
        if (removePasscode.isChecked()) {
            return "";
        }
        return TextUtils.isEmpty(typed) ? editing.getPasscode() : CacheKeyUtils.hash(typed);
    }
}
