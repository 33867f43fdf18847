package com.bravavo.mercury.model.gesture;

/**
 * What a left or right edge swipe does.
 */
public enum EdgeSwipeMode {
    NONE,
    BACK_FORWARD,
    PREV_NEXT_TAB
}
