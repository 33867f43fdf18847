/*
 * Inflates the doodle size popup and sets the three shape buttons' icons from theme attributes.
 * The slider's progress, from 0 to minSize × 7, maps to a stroke size from minSize to minSize × 8.
 * Each change redraws a round preview in the current colour, and only changes made by the user
 * reach the size listener. setOnClickListener is passed to the shape buttons.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bravavo.image.loader.ImageLoader;
import com.bravavo.mercury.R;

/**
 * The doodle size popup: the three shape buttons (free line, rectangle, round) and a slider for
 * the stroke size, whose preview dot shows the size in the current colour.
 */
public class SizePopupView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /** The slider spans the minimum size up to this many times it. */
    static final int MAX_FACTOR = 8;

    /**
     * The smallest stroke in pixels, from the doodle_size_min dimension; slider progress is added
     * to it.
     */
    private final int minSize;
    private final SeekBar seekBar;
    private final ImageView preview;
    private OnSizeChangeListener sizeListener;
    /**
     * Colour of the preview dot; it stays 0, fully transparent, until setSizeAndColor is called.
     */
    private int color;

    public SizePopupView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.doodle_size_popup, this, true);
        minSize = getResources().getDimensionPixelSize(R.dimen.doodle_size_min);
        ((ImageView) findViewById(R.id.doodle_btn_free)).setImageResource(
                ImageLoader.resolveAttr(context, R.attr.ic_doodle_free_line));
        ((ImageView) findViewById(R.id.doodle_btn_rect)).setImageResource(
                ImageLoader.resolveAttr(context, R.attr.ic_doodle_rect));
        ((ImageView) findViewById(R.id.doodle_btn_round)).setImageResource(
                ImageLoader.resolveAttr(context, R.attr.ic_doodle_round));
        preview = (ImageView) findViewById(R.id.doodle_size_preview);
        seekBar = (SeekBar) findViewById(R.id.doodle_size_bar);
        // Example: a minSize of 4 gives a max of 28, so sizes run from 4 to 32, eight times the
        // minimum.
        seekBar.setMax(minSize * (MAX_FACTOR - 1));
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * SeekBar clamps the progress to 0..max, but the preview below still uses strokeWidth as
     * given.
     */
    public void setSizeAndColor(int strokeWidth, int color) {
        this.color = color;
        seekBar.setProgress(strokeWidth - minSize);
        showPreview(strokeWidth);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        sizeListener = listener;
    }

    /**
     * The clicks wanted are the shape buttons', not the popup's own.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // All three shape buttons share one listener, which tells them apart by view id.
        findViewById(R.id.doodle_btn_free).setOnClickListener(l);
        findViewById(R.id.doodle_btn_rect).setOnClickListener(l);
        findViewById(R.id.doodle_btn_round).setOnClickListener(l);
    }

    private void showPreview(int size) {
        // With a density of 0, createColorDrawable's ring works out to max(1, round(0)), which is
        // 1px. The dot is size pixels across.
        preview.setImageDrawable(ColorPopupView.createColorDrawable(size, 0, color));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int size = minSize + progress;
        showPreview(size);
        // setProgress from setSizeAndColor arrives with fromUser false, so a size set in code is
        // not echoed back to the listener.
        if (fromUser && sizeListener != null) {
            sizeListener.onSizeChanged(size);
        }
    }

    /**
     * Nothing is needed at the start or end of a drag, because every progress change is already
     * reported.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
