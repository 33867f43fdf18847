package com.bravavo.mercury.ui.widget.dialogs.callbacks;

/**
 * Told when an action (such as a delete) has finished: the app's ActionListener under the music
 * page's name.
 */
public interface ActionListener extends com.bravavo.mercury.ui.widget.common.listener.ActionListener {
}
