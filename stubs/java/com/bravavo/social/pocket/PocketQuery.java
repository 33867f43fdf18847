package com.bravavo.social.pocket;

/**
 * Stand-in for the maker's social library (not to be had): which page of the Pocket list to ask
 * for.
 */
public class PocketQuery {

    private int offset;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
