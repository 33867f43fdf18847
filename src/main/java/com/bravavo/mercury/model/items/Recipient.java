package com.bravavo.mercury.model.items;

/**
 * An address a reading-list share went to, kept per account for the address field's suggestions.
 */
public class Recipient {

    private String userId;
    private String email;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The address: what the suggestion list shows, filters on and writes into the field. */
    @Override
    public String toString() {
        return email;
    }
}
