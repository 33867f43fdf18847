/*
 * Event with no data; the type alone is the message.
 */
package com.bravavo.mercury.events;

public class ResetOmniboxEvent {
}
