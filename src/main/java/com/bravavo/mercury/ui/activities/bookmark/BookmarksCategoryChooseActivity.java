/*
 * Lists the folders from BookmarkManager.getCategories() in a single-choice ListView and indents
 * each row by its depth. The caller must prepare that list first, because the result is only an
 * index into it: a tap returns "position", and the caller looks it up in the same list.
 */
package com.bravavo.mercury.ui.activities.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.utils.bookmarksync.BookmarkManager;

import java.util.List;

/**
 * Picks a folder from BookmarkManager.getCategories() (prepared by the caller), indented by depth,
 * with the "choose" folder (else the "id" folder) checked. Returns the index as "position".
 */
public class BookmarksCategoryChooseActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.folder_choose);
        final BookmarkManager manager = BookmarkManager.getInstance();
        final List<BookmarkRecord> categories = manager.getCategories();
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<BookmarkRecord>(this, android.R.layout.simple_list_item_single_choice, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                BookmarkRecord folder = getItem(position);
                view.setText(folder.getTitle());
                // Left padding starts at 24 px and grows 32 px per depth level, so a folder at
                // depth 2 starts 88 px in.
                view.setPadding(24 + 32 * manager.getDepth(folder), 0, 24, 0);
                return view;
            }
        });
        listView.setOnItemClickListener(this);
        setContentView(listView);
        // The "choose" folder is checked if it is in the list; otherwise the "id" folder is
        // checked.
        int checked = indexOf(categories, getIntent().getStringExtra("choose"));
        listView.setItemChecked(checked >= 0 ? checked : indexOf(categories, getIntent().getStringExtra("id")), true);
    }

    /**
     * Linear search by UUID that returns -1 when no folder matches.
     */
    private static int indexOf(List<BookmarkRecord> categories, String uuid) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping any row ends the screen at once with RESULT_OK; leaving by back returns no
        // result data.
        setResult(RESULT_OK, new Intent().putExtra("position", position));
        finish();
    }
}
