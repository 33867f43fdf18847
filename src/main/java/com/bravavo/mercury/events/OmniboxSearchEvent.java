/*
 * Immutable event carrying one string, the content to search for, set in the constructor.
 */
package com.bravavo.mercury.events;

public class OmniboxSearchEvent {

    private final String content;

    public OmniboxSearchEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
