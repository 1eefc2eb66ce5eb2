/*
 * Turns one private-message JSON object, given as text or as a parsed JSONObject, into a Message
 * whose getters return the parsed fields. The constructors and replace all run the private
 * constructMessage pair. The String overload parses the text and hands the object to the
 * JSONObject overload, which fills every field. Missing keys fall back to defaults instead of
 * failing, and the object's JSON text is kept so toString returns what was read.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.Xoa;
import com.rentevio.xoa.exception.XoaException;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 代表一个私信.
 */
public class Message {
    private long id;
    private long sender_id;
    private String sender_screen_name;
    private User sender;
    private long sender_msgbox_id;
    private long recipient_id;
    private String recipient_screen_name;
    private User recipient;
    private long recipient_msgbox_id;
    private Date created_at;
    private String text;
    private Entities entities;
    /**
     * Set first in constructMessage, so it holds the input text even when a later step throws.
     */
    private String jsonString;

    /**
     * JSON syntax errors become SC_JSON_PARSE_ERROR, and a NullPointerException raised while
     * building becomes SC_INTERNAL_ERROR.
     */
    public Message(String json) throws XoaException {
        try {
            constructMessage(json);
        } catch (JSONException e) {
            throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
        } catch (NullPointerException e) {
            throw new XoaException("Build message failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    public Message(JSONObject jsonObject) throws XoaException {
        try {
            constructMessage(jsonObject);
        } catch (NullPointerException e) {
            throw new XoaException("Build message failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    private void constructMessage(JSONObject jsonObject) throws XoaException {
        jsonString = jsonObject.toString();
        
        id = jsonObject.optLong("id", 0);
        sender_id = jsonObject.optLong("sender_id", 0);
        // The default here is the four-letter text "null", not a Java null, so callers always get
        // a String; the same holds for recipient_screen_name and text.
        sender_screen_name = jsonObject.optString("sender_screen_name", "null");
        sender = new User(jsonObject.optJSONObject("sender"));
        sender_msgbox_id = jsonObject.optLong("sender_msgbox_id", 0);
        recipient_id = jsonObject.optLong("recipient_id", 0);
        recipient_screen_name = jsonObject.optString("recipient_screen_name", "null");
        recipient = new User(jsonObject.optJSONObject("recipient"));
        recipient_msgbox_id = jsonObject.optLong("recipient_msgbox_id", 0);
        try {
            // optString yields an empty string when created_at is absent, and that fails to parse,
            // so a missing or malformed date becomes the current time rather than an error.
            created_at = Xoa.XOA_DATE_FORMAT.parse(jsonObject.optString("created_at"));
        } catch (ParseException e) {
            created_at = new Date();
        }
        text = jsonObject.optString("text", "null");
        // Without an entities key the field is not touched: it is null for a new Message, or keeps
        // the previous value after replace.
        if (jsonObject.has("entities"))
            entities = new Entities(jsonObject.optJSONObject("entities"));
    }

    private void constructMessage(String json) throws XoaException, JSONException {
        JSONObject jsonObject = new JSONObject(json);
        constructMessage(jsonObject);
    }

    public long getId() {
        return id;
    }

    public long getSenderId() {
        return sender_id;
    }

    public String getSenderScreenName() {
        return sender_screen_name;
    }

    public User getSender() {
        return sender;
    }

    public long getSenderMsgboxId() {
        return sender_msgbox_id;
    }

    public long getRecipientId() {
        return recipient_id;
    }

    public String getRecipientScreenName() {
        return recipient_screen_name;
    }

    public User getRecipient() {
        return recipient;
    }

    public long getRecipientMsgboxId() {
        return recipient_msgbox_id;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    public Entities getEntities() {
        return entities;
    }

    @Override
    public String toString() {
        return this.jsonString;
    }

    /**
     * Errors are thrown, and fields assigned before the failing step keep their new values.
     */
    public void replace(String json) throws XoaException {
        // Only JSONException is translated here; unlike the constructors, a NullPointerException
        // reaches the caller unwrapped.
        try {
            constructMessage(json);
        } catch (JSONException e) {
            throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
        }
    }
    
    /**
     * Compares ids only, so two messages with the same id but different text count as equal.
     */
    public boolean equals(Message message) {
        return this.id == message.getId();
    }
}
