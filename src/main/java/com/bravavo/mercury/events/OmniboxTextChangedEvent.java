/*
 * Event carrying the new text; the CharSequence is kept as given, not copied.
 */
package com.bravavo.mercury.events;

public class OmniboxTextChangedEvent {

    private final CharSequence text;

    public OmniboxTextChangedEvent(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
