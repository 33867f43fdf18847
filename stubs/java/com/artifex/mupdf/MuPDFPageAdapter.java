/*
 * Each page becomes a centred text like "3 / 12", not a rendered page view as in MuPDF.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Stand-in for MuPDF's page adapter: one view per page that names the page (nothing is drawn).
 */
public class MuPDFPageAdapter extends BaseAdapter {

    private final Context context;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView page = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText((position + 1) + " / " + getCount());
        return page;
    }
}
