/*
 * Edits or adds one speed-dial item. loadArguments picks the mode from the intent extras,
 * setupViews fills the form and wires a color picker, and onSaveChanges checks the fields and
 * writes through SpeedDialManager. onCreate calls loadArguments before setupViews because the
 * views read the item and mode it sets. A save ends the activity with RESULT_OK, while discard
 * just finishes it.
 */
package com.bravavo.mercury.ui.activities.dashboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.SpeedDialItem;
import com.bravavo.mercury.ui.activities.base.BaseEditActivity;
import com.bravavo.mercury.ui.widget.dialogs.ColorPickerDialog;
import com.bravavo.mercury.ui.widget.dialogs.OnColorSelectedListener;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.data.ColorPalette;
import com.bravavo.mercury.utils.data.SpeedDialManager;

public class SpeedDialEditActivity extends BaseEditActivity {

    private EditText titleField;

    private EditText urlField;

    /**
     * Position of the current color in choices, or -1 when that color is not among them.
     */
    private int selectedIndex;

    private int[] choices;

    private SpeedDialItem item;

    private int position;

    private boolean editing;

    /**
     * Linear scan that returns the first matching index, or -1. With duplicate values the earliest
     * one wins.
     */
    private static int indexOf(int a, int[] array) {
        for (int i=0; i < array.length; i++) {
            if (a == array[i]) {
                return i;
            }
        }
        return -1;
    }

    private void loadArguments() {
        Bundle bundle = getIntent().getExtras();
        // Any extras bundle switches to edit mode, and a missing position reads as 0.
        if (bundle != null) {
            editing = true;
            position = bundle.getInt("position");
            item = bundle.getParcelable("item");
            final int defaultColor = item.getDefaultColor();
            final int currentColor = item.getColor();
            // The item's default color goes first. A current color equal to the default therefore
            // gives selectedIndex 0, even if the palette also holds that color.
            choices = prependItem(defaultColor, ColorPalette.COLORS);
            selectedIndex = indexOf(currentColor, choices);
        } else {
            // In add mode choices stays null. The color row is hidden below, so the picker that
            // reads it cannot be opened.
            editing = false;
            item = new SpeedDialItem(null, null);
        }
    }

    private void setupViews() {
        getSupportActionBar().setTitle(editing ? R.string.title_dialog_edit :
                R.string.title_dialog_add);

        titleField = (EditText) findViewById(R.id.edit_title);
        urlField = (EditText) findViewById(R.id.edit_url);

        titleField.setText(item.getTitle());
        urlField.setText(item.getUrl());

        View view = findViewById(R.id.speed_dial_layout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnColorSelectedListener callback = new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int colorIndex, int color) {
                        // The pick changes only the in-memory item and selectedIndex, so reopening
                        // the picker preselects it. Nothing is stored until save.
                        setDisplayWarning(true);
                        selectedIndex = colorIndex;
                        item.setColor(color);
                    }
                };

                ColorPickerDialog.newInstance(R.string.speed_dial_layout, choices, selectedIndex, 5).
                        setOnColorSelectedListener(callback).show(getSupportFragmentManager(), "");
            }
        });
        view.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    // Returns a copy of the array with the given value inserted at the front.
    private static int[] prependItem(int first, int[] rest) {
        // The copy starts at index 1. For rest of length 4, the array has length 5 and rest fills
        // indices 1 to 4.
        int[] array = new int[rest.length + 1];
        array[0] = first;
        System.arraycopy(rest, 0, array, 1, array.length - 1);
        return array;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_dial_edit);

        loadArguments();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_speed_dial_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_save_changes:
                onSaveChanges();
                return true;
            case R.id.btn_discard_changes:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveChanges() {
        final String title = titleField.getText().toString();
        final String url = urlField.getText().toString();
        // If either field is empty, a toast is shown and the activity stays open with its input.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            AppUtils.showToast(getString(R.string.speed_dial_empty));
            return;
        }

        if (editing) {
            // A changed URL invalidates the cached images of the item.
            if (!url.equals(item.getUrl())) {
                item.setThumbnailPath(null);
                item.setIconPath(null);
            }
            item.setTitle(title);
            item.setUrl(url);
            // position comes from the caller's intent and picks the slot to overwrite; a negative
            // one (a new item handed over to be completed) is added.
            if (position < 0) SpeedDialManager.add(this, item); else SpeedDialManager.update(this, position, item);
        } else {
            // A new item never has a picked color, because the color row is hidden in add mode;
            // only title and URL are set before adding.
            item.setTitle(title);
            item.setUrl(url);
            SpeedDialManager.add(this, item);
        }

        // RESULT_OK is what makes SpeedDialFragment reload its grid in onActivityResult.
        setResult(RESULT_OK);
        finish();
    }
}
