package com.bravavo.mercury.utils.sync;

/**
 * Writes the account's one access token (read back through {@link CloudApi#getAccessToken()}).
 */
public class AccessTokenStore {

    public static void saveAccessToken(String token) {
        CloudApi.setAccessToken(token);
    }
}
