/*
 * Gives the axis along which TwoWayView stacks and scrolls its items.
 */
package com.bravavo.mercury.ui.widget.listview;

public enum Orientation {
    VERTICAL, HORIZONTAL
}
