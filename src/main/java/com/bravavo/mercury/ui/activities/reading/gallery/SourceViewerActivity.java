/*
 * Fetches the current tab's URL again over HTTP on a background thread and shows the raw response
 * body in a text view, titled with that URL. A failed fetch shows a message built from the
 * exception's text instead. If there is no current web view, or its page has no URL, the screen
 * closes before anything is fetched.
 */
package com.bravavo.mercury.ui.activities.reading.gallery;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.webview.ConnectivityChecker;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the source of the current tab's page, fetched again from its URL.
 */
public class SourceViewerActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        final TextView sourceView = (TextView) findViewById(R.id.source);
        CustomWebView webView = ConnectivityChecker.getCurrentWebView();
        final String url = webView == null ? null : webView.getUrl();
        if (url == null) {
            // finish() only schedules the close, so the return is what keeps the fetch thread from
            // starting with a null URL.
            finish();
            return;
        }
        setTitle(url);
        // The fetch runs off the main thread because Android throws NetworkOnMainThreadException
        // for network access on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String source;
                try {
                    // The bytes are always decoded as UTF-8, whatever charset the server declares.
                    source = new String(fetch(url), "UTF-8");
                } catch (IOException e) {
                    source = getString(R.string.page_fetch_failed, e.getMessage());
                }
                final String text = source;
                // Only the UI thread may touch the TextView, so the text is handed back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sourceView.setText(text);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole body into memory. getInputStream throws an IOException for HTTP error
     * statuses of 400 and up, and that exception reaches the caller's message.
     */
    static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the count actually read is written, since a chunk, most often the last, may
                // fill less than 8192 bytes.
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // The connection is released in finally, so it is freed whether the read succeeds or
            // throws.
            connection.disconnect();
        }
    }
}
