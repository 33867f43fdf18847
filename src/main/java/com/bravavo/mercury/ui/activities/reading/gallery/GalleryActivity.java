/*
 * Collects the pictures of the page open in the current web view. onCreate reads that page's URL
 * and starts a background thread, which fetches the HTML, pulls out the img sources and fetches
 * each image in turn. Each decoded bitmap is handed to the main thread and appended to images, so
 * the grid fills in as pictures arrive. With no current page the screen closes at once.
 */
package com.bravavo.mercury.ui.activities.reading.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.webview.ConnectivityChecker;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the images of the current tab's page in a grid.
 */
public class GalleryActivity extends ActionBarActivity {

    /**
     * Captures the quoted src value of an img tag, with single or double quotes. The lazy part
     * stops at the tag's end, and src must follow whitespace, so data-src is skipped. For example,
     * <IMG alt=x src='a.png'> gives a.png.
     */
    private static final Pattern IMAGE = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    /**
     * Changed only on the main thread, where the adapter reads it. Bitmaps are kept in the order
     * they arrive.
     */
    private final List<Bitmap> images = new ArrayList<Bitmap>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        CustomWebView webView = ConnectivityChecker.getCurrentWebView();
        final String url = webView == null ? null : webView.getUrl();
        // With no web view or no URL there is nothing to show; the return skips the rest of setup.
        if (url == null) {
            finish();
            return;
        }
        setTitle(url);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when there is one. New cells take their height from
                // gallery_cell_height and crop to fill it.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(GalleryActivity.this);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.gallery_cell_height)));
                }
                view.setImageBitmap(images.get(position));
                return view;
            }
        };
        ((GridView) findViewById(R.id.gallery_grid)).setAdapter(adapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page is read as UTF-8 text. An IOException here, including a malformed
                    // src that findImages cannot resolve, stops the whole search.
                    for (String image : findImages(url, new String(SourceViewerActivity.fetch(url), "UTF-8"))) {
                        try {
                            byte[] data = SourceViewerActivity.fetch(image);
                            // decodeByteArray gives null for data that is not an image, and
                            // showImage drops it.
                            showImage(BitmapFactory.decodeByteArray(data, 0, data.length));
                        } catch (IOException e) {
                            // An image that cannot be fetched is left out.
                        }
                    }
                } catch (IOException e) {
                    // No page, no images.
                }
            }
        }).start();
    }

    private void showImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The list and the adapter notification must happen together on the main thread, or the
        // grid could read a list that changed under it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                images.add(bitmap);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The absolute URLs of the page's img elements, each once.
     */
    static Set<String> findImages(String pageUrl, String html) throws IOException {
        Set<String> urls = new LinkedHashSet<String>();
        Matcher matcher = IMAGE.matcher(html);
        while (matcher.find()) {
            // Resolves a relative src against the page URL: a page at /a/b.html with src img/c.png
            // gives /a/img/c.png on the same host. The LinkedHashSet drops repeats and keeps the
            // page's order.
            urls.add(new URL(new URL(pageUrl), matcher.group(1)).toString());
        }
        return urls;
    }
}
