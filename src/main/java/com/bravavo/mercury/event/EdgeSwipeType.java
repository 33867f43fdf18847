/*
 * The two edges an edge-swipe event can name: left and right.
 */
package com.bravavo.mercury.event;

public enum EdgeSwipeType {
    LEFT_EDGE_SWIPE,
    RIGHT_EDGE_SWIPE
}
