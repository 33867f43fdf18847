package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for MuPDF's reader view: shows the adapter's view of one page; a tap shows the next
 * page, after the last the first.
 */
public class MuPDFReaderView extends FrameLayout {

    private Adapter adapter;
    private int index;

    public MuPDFReaderView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getCount() > 0) {
                    setDisplayedViewIndex((index + 1) % adapter.getCount());
                }
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        setDisplayedViewIndex(index);
    }

    public void setDisplayedViewIndex(int index) {
        int count = adapter == null ? 0 : adapter.getCount();
        this.index = Math.max(0, Math.min(index, count - 1));
        removeAllViews();
        if (count > 0) {
            addView(adapter.getView(this.index, null, this));
        }
    }

    public int getDisplayedViewIndex() {
        return index;
    }
}
