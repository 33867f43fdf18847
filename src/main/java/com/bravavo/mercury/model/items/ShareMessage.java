/*
 * One message inside a share, turned into a JSON object by ReadingShareItem.toJson.
 */
package com.bravavo.mercury.model.items;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a reading-list share: the shared text and its subject.
 */
public class ShareMessage {

    private String body;
    private String subject;
    private int type;
    private int priority;

    /**
     * The context is not stored; the constructor leaves every field at its default.
     */
    public ShareMessage(Context context) {
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * type and priority are primitive ints, so an unset one is written as 0; a null body or
     * subject leaves that key out.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("body", body).put("subject", subject).put("type", type).put("priority", priority);
    }
}
