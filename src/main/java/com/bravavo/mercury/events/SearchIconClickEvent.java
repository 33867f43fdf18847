/*
 * Event with no fields; receiving one is the whole signal.
 */
package com.bravavo.mercury.events;

public class SearchIconClickEvent {
}
