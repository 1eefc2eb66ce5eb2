/*
 * Builds a private-message thread summary from JSON. The recipient and latest message arrive as
 * nested JSON text and are rebuilt through the User and Message String constructors, while the two
 * counts are read directly. The constructors convert failures to XoaException, replace prints them
 * instead, and the setters let callers update the latest message and counts in place.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.exception.XoaException;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 代表一个私信会话.
 */
public class MessageThread {
    private User recipient;
    private Message latest_message;
    private int messages_count;
    private int unread_messages_count;
    private String jsonString;

    public MessageThread(String json) throws XoaException {
        try {
            constructMessageThread(json);
        } catch (JSONException e) {
            throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
        } catch (NullPointerException e) {
            throw new XoaException("Build message thread failed: argument can't be null.", 
                                   XoaException.SC_INTERNAL_ERROR);
        }
    }

    public MessageThread(JSONObject jsonObject) throws XoaException {
        try {
            constructMessageThread(jsonObject);
        } catch (NullPointerException e) {
            throw new XoaException("Build message thread failed: argument can't be null.", 
                                   XoaException.SC_INTERNAL_ERROR);
        }
    }

    private void constructMessageThread(JSONObject jsonObject) throws XoaException {
        jsonString = jsonObject.toString();
        // optString turns the nested object into its JSON text, or null when the key is absent,
        // and the String constructors then parse that text again.
        recipient = new User(jsonObject.optString("recipient", null));
        latest_message = new Message(jsonObject.optString("latest_message", null));
        // Counts default to 0 when absent or not convertible; for example {"messages_count":3}
        // gives 3 messages and 0 unread.
        messages_count = jsonObject.optInt("messages_count", 0);
        unread_messages_count = jsonObject.optInt("unread_messages_count", 0);
    }
    
    private void constructMessageThread(String json) throws XoaException, JSONException {
        JSONObject jsonObject = new JSONObject(json);
        constructMessageThread(jsonObject);
    }

    public User getRecipient() {
        return recipient;
    }

    public Message getLatestMessage() {
        return latest_message;
    }

    public int getMessagesCount() {
        return messages_count;
    }

    public int getUnreadMessagesCount() {
        return unread_messages_count;
    }
    
    /**
     * The setters change only the fields, not jsonString, so after a setter call toString no
     * longer matches the getters.
     */
    public void setLatestMessage(Message message) {
        this.latest_message = message;
    }
    
    public void setMessagesCount(int count) {
        this.messages_count = count;
    }
    
    public void setUnreadMessagesCount(int count) {
        this.unread_messages_count = count;
    }
    
    @Override
    public String toString() {
        return this.jsonString;
    }
    
    /**
     * Errors are printed, not thrown, so the caller cannot tell whether the replacement happened.
     * Fields assigned before the failing step keep their new values.
     */
    public void replace(String json) {
        try {
            constructMessageThread(json);
        } catch (XoaException e) {
            //无法进行替换，打印异常信息
            e.printStackTrace();
        } catch (JSONException e) {
            //无法进行替换，打印异常信息
            e.printStackTrace();
        }
    }
    
    /**
     * Threads are matched by recipient id alone, so two threads with the same recipient count as
     * equal.
     */
    public boolean equals(MessageThread msgThread) {
        return this.recipient.getId() == msgThread.getRecipient().getId();
    }
}
