/*
 * Renames one file. onCreate rebuilds the original File from the "path", "filename" and
 * "extension" extras and shows the name and extension for editing. save checks the new parts,
 * renames the file when the name changed, and returns the folder, name and extension with
 * RESULT_OK.
 */
package com.bravavo.mercury.ui.activities.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;

import java.io.File;

/**
 * Renames a file: the name and extension of the file in the folder "path" are edited and the file
 * renamed on saving. The result carries the folder, new name and extension.
 */
public class FileEditActivity extends BaseActivity2 {

    private String folder;
    /**
     * The file as it was named on entry; it is the rename source and the value the new target is
     * compared against.
     */
    private File file;
    private EditText nameView;
    private EditText extensionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_edit);
        setActionBarTitle(R.string.filemanager_rename);
        Intent intent = getIntent();
        folder = String.valueOf(intent.getCharSequenceExtra("path"));
        String name = intent.getStringExtra("filename");
        String extension = intent.getStringExtra("extension");
        file = new File(folder, fullName(name, extension));
        nameView = (EditText) findViewById(R.id.file_edit_name);
        extensionView = (EditText) findViewById(R.id.file_edit_extension);
        nameView.setText(name);
        extensionView.setText(extension);
        findViewById(R.id.file_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static String fullName(String name, String extension) {
        // An empty extension gives the bare name; otherwise "report" and "pdf" give "report.pdf".
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private void save() {
        String name = nameView.getText().toString().trim();
        String extension = extensionView.getText().toString().trim();
        File target = new File(folder, fullName(name, extension));
        // An empty name or extension is refused, and so is a slash, which would make the path
        // reach into another folder. An unchanged name skips renaming and still succeeds.
        // Otherwise an existing target is refused before renameTo runs, so nothing is overwritten,
        // and a renameTo that returns false also fails.
        if (name.isEmpty() || extension.isEmpty() || name.contains("/") || extension.contains("/")
                || (!target.equals(file) && (target.exists() || !file.renameTo(target)))) {
            Toast.makeText(this, R.string.filemanager_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("path", folder).putExtra("filename", name)
                .putExtra("extension", extension));
        finish();
    }
}
