/*
 * Toolbar for a doodle screen with type, color and undo buttons. The chosen type, color and stroke
 * size are kept in the "doodle_toolbar" SharedPreferences and reported to a ToolbarListener.
 * setLayer and setListener must both be called before any click, because onClick throws otherwise.
 * The type button opens the size popup and the color button opens the color popup, both in the
 * DoodlePopupLayer. This toolbar is the click, size and dismiss listener for those popups, so
 * popup buttons and swatches come back through onClick and onSizeChanged, and onDismiss resets the
 * button icons and backgrounds.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravavo.image.loader.ImageLoader;
import com.bravavo.mercury.R;

public class DoodleToolbar extends FrameLayout implements android.view.View.OnClickListener, OnDismissListener, OnSizeChangeListener {

    private ImageView colorButton;
    private DoodlePopupLayer popupLayer;
    private ToolbarListener toolbarListener;
    private ImageView typeButton;
    private ImageView undoButton;

    public DoodleToolbar(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        initViews();
    }

    /**
     * Resolves a themed selector from a theme attribute, pressed or normal.
     */
    private int getStateBackgroundRes(boolean pressed) {
        return ImageLoader.resolveAttr(getContext(), pressed ? R.attr.selector_doodle_btn_pressed : R.attr.selector_doodle_btn_normal);
    }

    /**
     * Type 0 is free line, 1 is rectangle and 2 is round; any other value leaves typeRes at 0. The
     * image level selects the pressed look: 1 while a popup is open, 0 otherwise.
     */
    private void updateTypeIcon(int typeIndex, boolean pressed) {
        int typeRes = 0;
        switch (typeIndex) {
            case 0:
                typeRes = R.attr.ic_doodle_free_line;
                break;
            case 1:
                typeRes = R.attr.ic_doodle_rect;
                break;
            case 2:
                typeRes = R.attr.ic_doodle_round;
                break;
        }
        typeButton.setImageResource(ImageLoader.resolveAttr(getContext(), typeRes));
        typeButton.setImageLevel(pressed ? 1 : 0);
    }

    private void updateButtonBackgrounds(boolean typePressed, boolean colorPressed) {
        typeButton.setBackgroundResource(getStateBackgroundRes(typePressed));
        colorButton.setBackgroundResource(getStateBackgroundRes(colorPressed));
    }

    /**
     * Hit test in screen coordinates using raw touch positions, with edges included. Example: a
     * view at x 100 with width 50 accepts rawX from 100 to 150.
     */
    private static boolean isTouchInside(View view, MotionEvent motionEvent) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        int x = position[0];
        int y = position[1];
        int w = view.getWidth();
        int h = view.getHeight();
        return !(motionEvent.getRawX() < (float) x) && !(motionEvent.getRawX() > (float) (x + w)) && !(motionEvent
                .getRawY() < (float) y) && !(motionEvent.getRawY() > (float) (y + h));
    }

    private Drawable createColorDrawable(int color) {
        return ColorPopupView.createColorDrawable(getResources().getDimensionPixelSize(R.dimen.doodle_color_icon_size), getResources().getDisplayMetrics().density, color);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.doodle_toolbar, this, true);

        typeButton = (ImageView) findViewById(R.id.doodle_btn_type);
        typeButton.setOnClickListener(this);
        updateTypeIcon(getType(), false);

        colorButton = (ImageView) findViewById(R.id.doodle_btn_color);
        colorButton.setOnClickListener(this);
        // Shows a swatch of the stored color, red by default.
        colorButton.setImageDrawable(createColorDrawable(getColor()));

        undoButton = (ImageView) findViewById(R.id.doodle_btn_undo);
        undoButton.setOnClickListener(this);
        // Undo starts disabled until setUndoBtnEnable turns it on.
        undoButton.setEnabled(false);
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences("doodle_toolbar", Context.MODE_PRIVATE);
    }

    private void setSize(int size) {
        getPreferences().edit().putInt("size", size).apply();
    }

    private void setType(int type) {
        getPreferences().edit().putInt("type", type).apply();
    }

    @Override
    public void onDismiss() {
        updateTypeIcon(getType(), false);
        updateButtonBackgrounds(false, false);
    }

    @Override
    public void onSizeChanged(int size) {
        // The listener is told before the size is stored, and it must already be set.
        toolbarListener.onSizeSelected(size);
        setSize(size);
    }

    public int getColor() {
        return getPreferences().getInt("color", Color.RED);
    }

    public int getSize() {
        // The default size is the doodle_size_min dimension in pixels.
        return getPreferences().getInt("size", getResources().getDimensionPixelSize(R.dimen.doodle_size_min));
    }

    public int getType() {
        return getPreferences().getInt("type", 0);
    }

    @Override
    public void onClick(View clickedView) {
        if (popupLayer == null) {
            throw new NullPointerException("layer's null");
        }
        if (toolbarListener == null) {
            throw new NullPointerException("listener's null");
        }
        switch (clickedView.getId()) {
            case R.id.doodle_btn_type:
                if (popupLayer.isSizePopupShowing()) {
                    popupLayer.dismiss();
                    return;
                } else {
                    // Passes the stored size and color so the popup starts from the current
                    // settings.
                    popupLayer.showSizePopup(this, this, getSize(), getColor());
                    updateTypeIcon(getType(), true);
                    updateButtonBackgrounds(true, false);
                    return;
                }
            // These ids are the type buttons inside the size popup, which reports clicks here. The
            // popup stays open, so the chosen type's icon is shown pressed.
            case R.id.doodle_btn_free:
                toolbarListener.onTypeSelected(0);
                setType(0);
                updateTypeIcon(0, true);
                return;
            case R.id.doodle_btn_rect:
                toolbarListener.onTypeSelected(1);
                setType(1);
                updateTypeIcon(1, true);
                return;
            case R.id.doodle_btn_round:
                toolbarListener.onTypeSelected(2);
                setType(2);
                updateTypeIcon(2, true);
                return;
            case R.id.doodle_btn_color:
                if (popupLayer.isColorPopupShowing()) {
                    popupLayer.dismiss();
                    return;
                } else {
                    popupLayer.showColorPopup(this);
                    updateTypeIcon(getType(), false);
                    updateButtonBackgrounds(false, true);
                    return;
                }
            case R.id.doodle_btn_undo:
                if (popupLayer.isSizePopupShowing() || popupLayer.isColorPopupShowing()) {
                    popupLayer.dismiss();
                    return;
                } else {
                    toolbarListener.onUndo();
                    return;
                }
            default:
                // Color swatches carry their color value as the view tag
                int color = ((Integer) clickedView.getTag()).intValue();
                // The swatch color is reported, shown on the color button and stored; the popup is
                // left open.
                toolbarListener.onColorSelected(color);
                colorButton.setImageDrawable(createColorDrawable(color));
                setColor(color);
                return;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // A disabled undo button receives no clicks, so a touch inside it while a popup is open is
        // intercepted here to dismiss the popup. Returning true claims the gesture.
        if (!undoButton.isEnabled() && isTouchInside(undoButton, motionEvent) && popupLayer != null && (popupLayer
                .isSizePopupShowing() || popupLayer.isColorPopupShowing())) {
            popupLayer.dismiss();
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Only stores the color; the color button's swatch is not updated.
     */
    public void setColor(int color) {
        getPreferences().edit().putInt("color", color).apply();
    }

    public void setLayer(DoodlePopupLayer layer) {
        popupLayer = layer;
        // The layer's previous dismiss listener is replaced by this toolbar.
        popupLayer.setOnDismissListener(this);
    }

    public void setListener(ToolbarListener listener) {
        toolbarListener = listener;
    }

    public void setUndoBtnEnable(boolean enabled) {
        undoButton.setEnabled(enabled);
    }
}
