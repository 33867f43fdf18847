package com.bravavo.mercury.ui.widget;

/**
 * The doodle screen's side of the toolbar listener: the toolbar's picks arrive under these names.
 */
public interface OnDoodleToolbarListener extends ToolbarListener {

    void onShapeTypeChanged(int type);

    void onStrokeWidthChanged(int size);

    void onColorChanged(int color);

    @Override
    default void onTypeSelected(int type) {
        onShapeTypeChanged(type);
    }

    @Override
    default void onSizeSelected(int size) {
        onStrokeWidthChanged(size);
    }

    @Override
    default void onColorSelected(int color) {
        onColorChanged(color);
    }
}
