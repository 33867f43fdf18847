/*
 * Immutable event carrying which screen edge, left or right, a swipe came from.
 */
package com.bravavo.mercury.event;

public class EdgeSwipeEvent {

    private final EdgeSwipeType type;

    public EdgeSwipeEvent(EdgeSwipeType type) {
        this.type = type;
    }

    public EdgeSwipeType getType() {
        return type;
    }
}
