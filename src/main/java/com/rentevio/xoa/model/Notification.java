/*
 * Holds one notification parsed from JSON, with its kind given by an integer type meant to match
 * the six constants. The constructors and replace all funnel into constructNotice, which gives
 * every field a default when its key is missing: 0 for numbers and an empty string for text. The
 * read flag is not part of the JSON; it starts false and changes only through setReaded.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.exception.XoaException;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 代表一条提醒信息.
 */
public class Notification {
    public static final int REPLY            = 1;   //回复
    public static final int MENTION          = 2;   //提到了自己
    public static final int MESSAGE          = 3;   //收到了新的私信
    public static final int FOLLOWER         = 4;   //有人新关注了自己
    public static final int PROFILE_NOTICE   = 5;   //个人主页提醒
    public static final int UPGRADE_ANNOUNCE = 6;   //有新版本了
    /**
     * Defaults to 0 when absent, a value that matches none of the constants above, so a caller
     * switching on it needs a fallback branch.
     */
    private int type;
    private long id;
    private String subject;
    private long source_user_id;
    private String source_screen_name;
    private long target_user_id;
    private String target_screen_name;
    private long timestamp;
    private String jsonString;
    /**
     * Kept outside jsonString and not reset by constructNotice, so a replace keeps the current
     * read flag.
     */
    private boolean is_readed = false;

    public Notification(String json) throws XoaException {
        try {
            constructNotice(json);
        } catch (JSONException e) {
            throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
        } catch (NullPointerException e) {
            throw new XoaException("Build notification failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    public Notification(JSONObject jsonObject) throws XoaException {
        try {
            constructNotice(jsonObject);
        } catch (NullPointerException e) {
            throw new XoaException("Build notification failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    private void constructNotice(JSONObject jsonObject) throws XoaException {
        // Stored before the fields are read, so toString reflects the latest input object.
        jsonString = jsonObject.toString();
        
        // The timestamp is kept as a raw long; nothing here converts it to a Date.
        timestamp = jsonObject.optLong("timestamp", 0);
        type = jsonObject.optInt("type", 0);
        id = jsonObject.optLong("id", 0);
        subject = jsonObject.optString("subject", "");
        source_user_id = jsonObject.optLong("source_user_id", 0);
        source_screen_name = jsonObject.optString("source_screen_name", "");
        target_user_id = jsonObject.optLong("target_user_id", 0);
        target_screen_name = jsonObject.optString("target_screen_name", "");
    }
    
    private void constructNotice(String json) throws XoaException, JSONException {
        JSONObject jsonObject = new JSONObject(json);
        constructNotice(jsonObject);
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public long getSourceUserId() {
        return source_user_id;
    }

    public String getSourceScreenName() {
        return source_screen_name;
    }

    public long getTargetUserId() {
        return target_user_id;
    }

    public String getTargetScreenName() {
        return target_screen_name;
    }

    public String getSubject() {
        return subject;
    }

    public long getTimestamp() {
        return timestamp;
    }
    
    public boolean isReaded() {
        return is_readed;
    }
    
    public void setReaded(boolean readed) {
        is_readed = readed;
    }

    @Override
    public String toString() {
        return this.jsonString;
    }
    
    /**
     * Parse errors are printed and dropped. On malformed text the notification keeps all its
     * earlier fields, because parsing fails before constructNotice(JSONObject) runs.
     */
    public void replace(String json) {
        try {
            constructNotice(json);
        } catch (XoaException e) {
            //无法进行替换，打印异常信息
            e.printStackTrace();
        } catch (JSONException e) {
            //无法进行替换，打印异常信息
            e.printStackTrace();
        }
    }
    
    /**
     * Equality is by id only.
     */
    public boolean equals(Notification notice) {
        return this.id == notice.getId();
    }
}
