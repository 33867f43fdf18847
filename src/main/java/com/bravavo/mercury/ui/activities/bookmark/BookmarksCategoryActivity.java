/*
 * Creates or edits a folder row. onCreate reloads BookmarkManager and either loads the folder
 * being edited or remembers the parent. save checks the name and turns the typed passcode into its
 * stored form through newPasscode, which CategoryPrivacyEditActivity overrides. It then inserts or
 * updates through BookmarkProvider and reloads the manager.
 */
package com.bravavo.mercury.ui.activities.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.CacheKeyUtils;
import com.bravavo.mercury.utils.bookmarksync.BookmarkManager;
import com.bravavo.mercury.utils.bookmarksync.BookmarkProvider;

import java.util.UUID;

/**
 * Adds (method 1: "bi" is the parent folder) or edits (method 0: "bi" is the folder) a folder:
 * its name and an optional passcode, stored hashed. RESULT_OK once saved.
 */
public class BookmarksCategoryActivity extends ActionBarActivity implements View.OnClickListener {

    protected EditText titleInput;
    protected EditText passcodeInput;
    protected CheckBox removePasscode;
    /**
     * Null when adding; the folder loaded from "bi" when method is 0. The subclass reads its
     * passcode.
     */
    protected BookmarkRecord editing;
    /**
     * Set only when adding; the new folder is inserted under it.
     */
    private String parentUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_category);
        titleInput = (EditText) findViewById(R.id.category_title);
        passcodeInput = (EditText) findViewById(R.id.category_passcode);
        removePasscode = (CheckBox) findViewById(R.id.category_remove_passcode);
        findViewById(R.id.bookmark_save).setOnClickListener(this);
        findViewById(R.id.bookmark_cancel).setOnClickListener(this);

        Intent intent = getIntent();
        String bi = intent.getStringExtra("bi");
        BookmarkManager.getInstance().reloadFromDatabase();
        if (intent.getIntExtra("method", 1) == 0) {
            editing = BookmarkManager.getInstance().getBookmark(bi);
            // The name shown comes from the "title" extra, not from the loaded record, and the
            // passcode field starts empty.
            titleInput.setText(intent.getStringExtra("title"));
            setTitle(R.string.folder_edit);
        } else {
            parentUuid = bi;
            setTitle(R.string.folder_add);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bookmark_save) {
            save();
        } else {
            finish();
        }
    }

    /** The stored passcode after saving: the hash of the typed one, or none when left empty. */
    protected String newPasscode(String typed) {
        // Empty text gives "", so in this class saving with nothing typed leaves the folder with
        // no passcode, even when the edited folder had one.
        return TextUtils.isEmpty(typed) ? "" : CacheKeyUtils.hash(typed);
    }

    private void save() {
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            AppUtils.showToast(R.string.folder_title_empty);
            return;
        }
        String passcode = newPasscode(passcodeInput.getText().toString());
        if (editing == null) {
            // The new folder goes one SORT_STEP past the value nextSortOrder gives for the parent.
            long sortOrder = BookmarkManager.getInstance().nextSortOrder(parentUuid) + BookmarkRecord.SORT_STEP;
            BookmarkProvider.insert(getContentResolver(), new BookmarkRecord(System.currentTimeMillis(), title, "",
                    sortOrder, parentUuid, BookmarkRecord.TYPE_FOLDER, UUID.randomUUID().toString(), 3, "", passcode, 0));
        } else {
            editing.setTitle(title);
            // The passcode is written only when the stored form changed, and only then is the lock
            // state reset to 0. Renaming alone leaves the lock as it was.
            if (!passcode.equals(editing.getPasscode())) {
                editing.setPasscode(passcode);
                editing.setLockState(0);
            }
            editing.setStatus(3);
            BookmarkProvider.updateBookmark(getContentResolver(), editing);
        }
        // Reloaded so the manager's cached rows include this write before the caller, told
        // RESULT_OK, reads them.
        BookmarkManager.getInstance().reloadFromDatabase();
        setResult(RESULT_OK);
        finish();
    }
}
