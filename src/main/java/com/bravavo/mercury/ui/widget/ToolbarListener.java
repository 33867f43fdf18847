package com.bravavo.mercury.ui.widget;

/**
 * Told by DoodleToolbar what the user picked: a shape type (0 free line, 1 rectangle, 2 round),
 * a stroke size in pixels, a colour, or undo.
 */
public interface ToolbarListener {

    void onTypeSelected(int type);

    void onSizeSelected(int size);

    void onColorSelected(int color);

    void onUndo();
}
