/*
 * Shows the stored sync passcode on a simple screen that its OK button closes. The "method" extra
 * defaults to 0, and only METHOD_REMOTE swaps in the message for a passcode set on another device;
 * otherwise the layout's own message stays.
 */
package com.bravavo.mercury.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;

/**
 * The sync passcode. Method 2: a passcode set from another device is shown for the user to
 * confirm.
 */
public class PasscodeActivity extends Activity {

    /**
     * Value of the "method" extra that switches the screen to the remote-set message.
     */
    public static final int METHOD_REMOTE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        setTitle(R.string.passcode_title);
        if (getIntent().getIntExtra("method", 0) == METHOD_REMOTE) {
            ((TextView) findViewById(R.id.passcode_message)).setText(R.string.passcode_remote_set);
        }
        ((TextView) findViewById(R.id.passcode_value)).setText(AppSettings2.getInstance().getPasscode());
        findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
