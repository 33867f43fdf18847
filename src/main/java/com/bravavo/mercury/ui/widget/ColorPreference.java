/*
 * Stores a colour choice as an int index into PRESET_COLORS. The preference row shows a round
 * preview of the stored colour. The dialog is a three-column grid fed by a ColorAdapter whose
 * selected position follows taps. The index is saved and the preview redrawn only when the dialog
 * closes with a positive result. The default index comes from the android:defaultValue attribute.
 */
package com.bravavo.mercury.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.DialogPreference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravavo.mercury.R;

public class ColorPreference extends DialogPreference implements
        AdapterView.OnItemClickListener {

    public static final int[] PRESET_COLORS = new int[]{
            Color.parseColor("#E24A4A"),
            Color.parseColor("#F5A823"),
            Color.parseColor("#37B12A"),
            Color.parseColor("#2372F5"),
            Color.parseColor("#965FFF"),
            Color.parseColor("#EC32C4"),
            Color.parseColor("#0CB6AD"),
            Color.parseColor("#373737")
    };

    /**
     * Stays 0 when no attributes are given or defaultValue is missing, and is used whenever
     * nothing has been stored yet.
     */
    private int defaultIndex;
    private ImageView colorPreview;
    private ColorAdapter colorAdapter;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPreference(Context context) {
        super(context);
        readDefaultValue(null);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDefaultValue(attrs);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readDefaultValue(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readDefaultValue(attrs);
    }

    private void readDefaultValue(AttributeSet attrs) {
        if (attrs != null) {
            defaultIndex = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        }
        // Set on every constructor path so the preview ImageView exists when onBindView looks it
        // up.
        setWidgetLayoutResource(R.layout.view_color_preview);
    }

    /**
     * The index must be 0 to 7, or the array access throws.
     */
    private void updatePreview(int colorIndex) {
        final int color = PRESET_COLORS[colorIndex];
        colorPreview.setImageDrawable(createColorDrawable(color));
    }

    static Drawable createColorDrawable(int color) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setShape(GradientDrawable.OVAL);
        return shape;
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);
        colorPreview = (ImageView) view.findViewById(R.id.color_preview);
        // The stored index, or the default when none has been saved.
        final int index = getPersistedInt(defaultIndex);
        updatePreview(index);
    }

    @Override
    protected View onCreateDialogView() {
        final GridView view = new GridView(getContext());
        colorAdapter = new ColorAdapter();
        // Marks the stored colour as selected when the grid opens.
        colorAdapter.setSelectedPosition(getPersistedInt(defaultIndex));
        view.setAdapter(colorAdapter);
        view.setNumColumns(3);
        view.setOnItemClickListener(this);
        // Removes the grid's own selection highlight, leaving the adapter's selected position as
        // the only marker.
        view.setSelector(android.R.color.transparent);
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancelling leaves the stored index and preview as they were, even if another colour was
        // tapped.
        if (positiveResult) {
            final int index = colorAdapter.getSelectedPosition();
            persistInt(index);
            updatePreview(index);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap only moves the selection; nothing is saved until the dialog closes positively.
        colorAdapter.setSelectedPosition(position);
    }
}
