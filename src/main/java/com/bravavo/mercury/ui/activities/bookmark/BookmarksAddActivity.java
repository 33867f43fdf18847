/*
 * Adds or edits one bookmark row through BookmarkManager and BookmarkProvider. onCreate reloads
 * the manager, fills the form from the extras and resolves the target folder. The folder row
 * starts BookmarksCategoryChooseActivity, whose returned index is read back against
 * BookmarkManager.getCategories(), so prepareCategories runs before the chooser is launched. save
 * inserts a new record or updates the loaded one, reloads the manager so later lookups see the
 * write, and returns RESULT_OK.
 */
package com.bravavo.mercury.ui.activities.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.bookmarksync.BookmarkManager;
import com.bravavo.mercury.utils.bookmarksync.BookmarkProvider;

import java.util.List;
import java.util.UUID;

/**
 * Adds (method 1: "bi" is the folder) or edits (method 0: "bi" is the bookmark) a bookmark's
 * title, URL and folder. RESULT_OK once saved.
 */
public class BookmarksAddActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText titleInput;
    private EditText urlInput;
    private TextView folderView;
    /**
     * Null when adding; the loaded record when the method extra is 0.
     */
    private BookmarkRecord editing;
    /**
     * UUID of the folder the bookmark is saved into; after onCreate it changes only on a valid
     * pick from the chooser.
     */
    private String folderUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_add);
        titleInput = (EditText) findViewById(R.id.bookmark_title);
        urlInput = (EditText) findViewById(R.id.bookmark_url);
        folderView = (TextView) findViewById(R.id.bookmark_folder);
        folderView.setOnClickListener(this);
        findViewById(R.id.bookmark_save).setOnClickListener(this);
        findViewById(R.id.bookmark_cancel).setOnClickListener(this);

        Intent intent = getIntent();
        String bi = intent.getStringExtra("bi");
        BookmarkManager manager = BookmarkManager.getInstance();
        // Reloaded first so getBookmark and showFolder read the current database rows.
        manager.reloadFromDatabase();
        if (intent.getIntExtra("method", 1) == 0) {
            editing = manager.getBookmark(bi);
            folderUuid = editing.getParentUuid();
            setTitle(R.string.bookmark_edit);
        } else {
            // A missing or empty "bi" puts a new bookmark in the "UUID_BAR_ID" folder.
            folderUuid = TextUtils.isEmpty(bi) ? "UUID_BAR_ID" : bi;
            setTitle(R.string.bookmark_add);
        }
        titleInput.setText(intent.getStringExtra("title"));
        urlInput.setText(intent.getStringExtra("url"));
        showFolder();
    }

    private void showFolder() {
        BookmarkRecord folder = BookmarkManager.getInstance().getBookmark(folderUuid);
        // An unknown folder UUID shows the label with an empty name instead of failing.
        folderView.setText(getString(R.string.bookmark_folder, folder == null ? "" : folder.getTitle()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bookmark_folder) {
            BookmarkManager.getInstance().prepareCategories();
            Intent intent = new Intent(this, BookmarksCategoryChooseActivity.class);
            // "id" names the fallback folder that the chooser checks when the "choose" folder is
            // not in its list.
            intent.putExtra("id", "UUID_BAR_ID");
            intent.putExtra("choose", folderUuid);
            startActivityForResult(intent, 1);
        } else if (id == R.id.bookmark_save) {
            save();
        } else {
            finish();
        }
    }

    private void save() {
        String url = urlInput.getText().toString().trim();
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            AppUtils.showToast(R.string.bookmark_url_empty);
            return;
        }
        if (TextUtils.isEmpty(title)) {
            // An empty title falls back to the trimmed URL.
            title = url;
        }
        BookmarkManager manager = BookmarkManager.getInstance();
        // The bookmark is placed one SORT_STEP past the value nextSortOrder gives for the target
        // folder. When editing, this is applied only if the folder changed, so a bookmark left in
        // its folder keeps its order.
        long sortOrder = manager.nextSortOrder(folderUuid) + BookmarkRecord.SORT_STEP;
        if (editing == null) {
            BookmarkProvider.insert(getContentResolver(), new BookmarkRecord(System.currentTimeMillis(), title, url,
                    sortOrder, folderUuid, BookmarkRecord.TYPE_BOOKMARK, UUID.randomUUID().toString(), 3, "", "", 0));
        } else {
            editing.setTitle(title);
            editing.setUrl(url);
            if (!folderUuid.equals(editing.getParentUuid())) {
                editing.setParentUuid(folderUuid);
                editing.setSortOrder(sortOrder);
            }
            editing.setStatus(3);
            BookmarkProvider.updateBookmark(getContentResolver(), editing);
        }
        manager.reloadFromDatabase();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<BookmarkRecord> categories = BookmarkManager.getInstance().getCategories();
        // Cancelling the chooser gives no data, so position is -1 and the folder stays; the bounds
        // check also rejects an index past the end of the list.
        int position = data == null ? -1 : data.getIntExtra("position", -1);
        if (resultCode == RESULT_OK && position >= 0 && position < categories.size()) {
            folderUuid = categories.get(position).getUuid();
            showFolder();
        }
    }
}
