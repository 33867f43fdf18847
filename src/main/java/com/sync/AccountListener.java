package com.sync;

/**
 * Told when the cloud account signs in or out.
 */
public interface AccountListener {

    void onSignIn();

    void onSignOut();
}
