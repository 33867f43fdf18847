/*
 * Holds the fields of one share and turns them into a JSON object for the cloud share call.
 * Callers fill it with setters and addMessage in any order. toJson then reads everything at once,
 * writing each ShareMessage's own JSON, in the order added, into the "messages" array.
 */
package com.bravavo.mercury.model.items;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared text sent to friends through the cloud: who sends it, to whom, and its messages.
 */
public class ReadingShareItem {

    private String userId;
    private String subject;
    private String body;
    private String note;
    private String sender;
    /**
     * Starts as an empty array, so toJson writes "recipients": [] when setRecipients is never
     * called.
     */
    private String[] recipients = new String[0];
    private final List<ShareMessage> messages = new ArrayList<ShareMessage>();

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void addMessage(ShareMessage message) {
        messages.add(message);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    /** The item as the cloud's share call takes it. */
    public JSONObject toJson() throws JSONException {
        // Each message becomes a nested object through ShareMessage.toJson, which is
        // package-private and reachable here because both classes share a package.
        JSONArray list = new JSONArray();
        for (ShareMessage message : messages) {
            list.put(message.toJson());
        }
        // org.json's put drops the key when the value is null, so a field never set is absent from
        // the output rather than written as null.
        return new JSONObject().put("userId", userId).put("subject", subject).put("body", body).put("note", note)
                .put("sender", sender).put("recipients", new JSONArray(recipients)).put("messages", list);
    }
}
