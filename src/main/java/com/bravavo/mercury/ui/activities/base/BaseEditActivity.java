package com.bravavo.mercury.ui.activities.base;

/**
 * An editing screen. Once a change is flagged with setDisplayWarning, leaving by back asks
 * whether to save (onSaveChanges) or discard it.
 */
public abstract class BaseEditActivity extends BaseActivity2 {

    @Override
    protected abstract void onSaveChanges();
}
