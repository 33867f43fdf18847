/*
 * Lists the cloud account's other devices and sends the current page to the device tapped. The
 * activity asks CloudApi for the devices through the main activity's request queue. It keeps the
 * full ids in clientIds while the adapter shows shortened names at the same positions. A tap looks
 * up the id by position, sends the page's title and URL through SyncManager, and closes.
 */
package com.bravavo.mercury.ui.activities.zcloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.sync.CloudApi;
import com.bravavo.mercury.utils.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Send link: lists the account's other online devices; tapping one sends it the current page.
 */
public class PushUrlActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Full device ids, in the same order as the adapter's rows, so a row's position indexes its
     * id.
     */
    private final List<String> clientIds = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_url);
        setTitle(R.string.push_url_title);
        ListView list = (ListView) findViewById(R.id.push_url_devices);
        emptyView = (TextView) findViewById(R.id.push_url_empty);
        // The list shows this view while it has no rows. Its no-devices text is set only after the
        // load ends or is skipped.
        list.setEmptyView(emptyView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Loading needs a login and the main activity's request queue; without either, the screen
        // just says there are no devices.
        if (CloudApi.isLoggedIn() && MainActivity.instance != null) {
            loadDevices();
        } else {
            emptyView.setText(R.string.push_url_no_devices);
        }
    }

    private void loadDevices() {
        CloudApi.requestOtherDevices(MainActivity.instance.getRequestQueue(), new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> devices) {
                for (String id : devices) {
                    clientIds.add(id);
                    // Only the part after the first '#' is shown, so "a1b2#Tablet" becomes
                    // "Tablet". With no '#', indexOf gives -1 and substring(0) keeps the whole id.
                    adapter.add(id.substring(id.indexOf('#') + 1));
                }
                // The text is set after a response even when rows were added; it shows only if the
                // response held no devices.
                emptyView.setText(R.string.push_url_no_devices);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request looks the same as having no devices.
                emptyView.setText(R.string.push_url_no_devices);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomWebView webView = PrivateDataCleaner.getInstance().getCurrentWebView();
        if (webView != null && webView.getUrl() != null) {
            // A page with no title is sent with its URL as the title.
            String title = webView.getTitle() == null ? webView.getUrl() : webView.getTitle();
            SyncManager.sendLink(clientIds.get(position), title, webView.getUrl());
        }
        // The screen closes after any tap, even when there was no page to send.
        finish();
    }
}
