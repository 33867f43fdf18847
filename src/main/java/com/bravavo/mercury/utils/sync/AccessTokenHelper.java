package com.bravavo.mercury.utils.sync;

/**
 * Reads the account's one access token.
 */
public class AccessTokenHelper {

    public static String getAccessToken() {
        return CloudApi.getAccessToken();
    }
}
