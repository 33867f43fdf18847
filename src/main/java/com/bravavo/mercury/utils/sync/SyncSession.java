package com.bravavo.mercury.utils.sync;

/**
 * The signed-in session as the dashboard sees it: the account's one access token.
 */
public class SyncSession {

    public static String getAccessToken() {
        return CloudApi.getAccessToken();
    }
}
