/*
 * Parses one post from JSON into a Status, including its author, posting application, images,
 * attachments, entities, a possible reposted Status, and tag details taken from extra_data. The
 * constructors and replace all go through constructStatus. The String overload parses the text and
 * delegates to the JSONObject overload, which reads each key with a default. Nested objects are
 * built only when their key holds an object, and a reposted post is parsed by recursively
 * constructing another Status. The raw JSON is kept for toString.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.Xoa;
import com.rentevio.xoa.exception.XoaException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 代表一条微博.
 */
public class Status {
    /**
     * Constants for callers; nothing in this class reads them.
     */
    public static final String TYPE_APPLICATION_TIMELINE = "APP_TIMELINE"; //当前应用的微博时间轴
    public static final String TYPE_HOME_TIMELINE        = "HOME_TIMELINE"; //当前用户的关注时间轴
    public static final String TYPE_USER_TIMELINE        = "USER_TIMELINE"; //某一用户的微博
    public static final String TAG_ANNOUNCEMENT = "9"; //公告
    public static final String TAG_CHALLENGE    = "10"; //挑战
    private long id;
    private String screen_name;
    private long user_id;
    private User user;
    private long source_id;
    private Application source;
    private Date created_at;
    private String text;
    private int replies_count;
    private int retweets_count;
    private ArrayList<Image> images;
    private ArrayList<Attachment> attachments;
    private Entities entities;
    private boolean privacy;
    /**
     * favorited and deleted start false, but constructStatus always overwrites them from the JSON,
     * with false as the default.
     */
    private boolean favorited = false;
    private boolean deleted = false;
    private long retweeted_id;
    private Status retweeted_status;
    private long in_reply_to_status_id;
    private long in_reply_to_user_id;
    private String in_reply_to_screen_name;
    private boolean is_activity = false;
    /**
     * The tag fields and extra_data stay null unless extra_data holds a JSON object.
     */
    private String tag_id;
    private String tag_name;
    private String tag_action;
    private String tag_action_title;
    private String extra_data;
    private String jsonString;

    public Status(String json) throws XoaException {
        try {
            constructStatus(json);
        } catch (JSONException e) {
            throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
        } catch (NullPointerException e) {
            throw new XoaException("Build status failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    public Status(JSONObject jsonObject) throws XoaException {
        try {
            constructStatus(jsonObject);
        } catch (NullPointerException e) {
            throw new XoaException("Build status failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    private void constructStatus(JSONObject jsonObject) throws XoaException {
        // Captured before any field is read, so toString gives the full input object, nested parts
        // included, even if a later step throws.
        jsonString = jsonObject.toString();
        
        id = jsonObject.optLong("id", 0);
        screen_name = jsonObject.optString("screen_name", "");
        user_id = jsonObject.optLong("user_id", 0);
        // The has check plus the null check mean user is set only when the key holds an object;
        // otherwise it keeps its prior value, which is null for a new Status.
        if (jsonObject.has("user")) {
            JSONObject obj = jsonObject.optJSONObject("user");
            if (obj != null) {
                user = new User(obj);
            }
        }
        
        source_id = jsonObject.optLong("source_id", 0);
        if (jsonObject.has("source")) {
            JSONObject obj = jsonObject.optJSONObject("source");
            if (obj != null) {
                source = new Application(obj);
            }        
        }
        // A missing created_at becomes an empty string, fails to parse, and falls back to the
        // current time.
        try {
            created_at = Xoa.XOA_DATE_FORMAT.parse(jsonObject.optString("created_at"));
        } catch (ParseException e) {
            created_at = new Date();
        }
        text = jsonObject.optString("text", "");
        replies_count = jsonObject.optInt("replies_count", 0);
        retweets_count = jsonObject.optInt("retweets_count", 0);
        // The list exists only when images is a JSON array: a missing key leaves it null, while []
        // gives an empty list. Elements that are not objects reach Image as null from
        // optJSONObject.
        JSONArray array = jsonObject.optJSONArray("images");
        if (array != null) {
            images = new ArrayList<Image>();
            for (int i = 0; i < array.length(); ++i)
                images.add(new Image(array.optJSONObject(i)));
        }
        // Follows the same pattern as images: null when the key is absent, otherwise one
        // Attachment per element.
        array = jsonObject.optJSONArray("attachments");
        if (array != null) {
            attachments = new ArrayList<Attachment>();
            for (int i = 0; i < array.length(); ++i) {
                attachments.add(new Attachment(array.optJSONObject(i)));
            }
        }
        if (jsonObject.has("entities")) {
            JSONObject obj = jsonObject.optJSONObject("entities");
            if (obj != null)
                entities = new Entities(obj);
        }
        
        privacy = jsonObject.optBoolean("privacy", false);
        favorited = jsonObject.optBoolean("favorited", false);
        deleted = jsonObject.optBoolean("deleted", false);
        
        retweeted_id = jsonObject.optLong("retweeted_id", 0);
        // The reposted post is built by a recursive Status constructor, so the nesting depth
        // follows the JSON. retweeted_id is read separately and may be set even when no
        // retweeted_status object is present.
        if (jsonObject.has("retweeted_status")) {
            JSONObject obj = jsonObject.optJSONObject("retweeted_status");
            if (obj != null) {
                retweeted_status = new Status(obj);
            }
        }
        
        // Reply fields default to 0 and an empty string, so a post that answers nothing reports
        // in_reply_to_status_id 0.
        in_reply_to_status_id = jsonObject.optLong("in_reply_to_status_id", 0);
        in_reply_to_user_id = jsonObject.optLong("in_reply_to_user_id", 0);
        in_reply_to_screen_name = jsonObject.optString("in_reply_to_screen_name", "");
        
        is_activity = jsonObject.optBoolean("is_activity", false);
        // When extra_data holds an object, its tag fields default to "", and extra_data keeps that
        // object's JSON text; JSON null or another value leaves them as they were.
        JSONObject obj = jsonObject.optJSONObject("extra_data");
        if (obj != null) {
            tag_id = obj.optString("tag_id", "");
            tag_name = obj.optString("tag_name", "");
            tag_action = obj.optString("tag_action", "");
            tag_action_title = obj.optString("tag_action_title", "");
            extra_data = jsonObject.optString("extra_data", "");
        }
    }
    
    /**
     * Malformed text throws JSONException before any field is assigned, so a failed parse leaves
     * the object unchanged.
     */
    private void constructStatus(String json) throws XoaException, JSONException {
        JSONObject jsonObject = new JSONObject(json);
        constructStatus(jsonObject);
    }

    public long getId() {
        return id;
    }

    public String getScreenName() {
        return screen_name;
    }

    public long getUserId() {
        return user_id;
    }

    public User getUser() {
        return user;
    }

    public long getSourceId() {
        return source_id;
    }

    public Application getSource() {
        return source;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    public int getRepliesCount() {
        return replies_count;
    }
    
    /**
     * Changes only the field, not jsonString, so toString keeps the count from the JSON.
     */
    public void setRepliesCount(int count) {
        this.replies_count = count;
    }

    public int getRetweetsCount() {
        return retweets_count;
    }

    /**
     * Returns the list held in the field, or null when the JSON had no images array.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public Entities getEntities() {
        return entities;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public long getRetweetedId() {
        return retweeted_id;
    }

    public Status getRetweetedStatus() {
        return retweeted_status;
    }

    public long getInReplyToStatusId() {
        return in_reply_to_status_id;
    }

    public long getInReplyToUserId() {
        return in_reply_to_user_id;
    }

    public String getInReplyToScreenName() {
        return in_reply_to_screen_name;
    }

    public boolean isActivity() {
        return is_activity;
    }

    public String getTagId() {
        return tag_id;
    }

    public String getTagName() {
        return tag_name;
    }

    public String getTagAction() {
        return tag_action;
    }

    public String getTagActionTitle() {
        return tag_action_title;
    }

    public String getExtraData() {
        return extra_data;
    }

    @Override
    public String toString() {
        return this.jsonString;
    }
    
    /**
     * Errors are printed, not thrown. Nested fields are assigned only when present, so replacing
     * with JSON that lacks user, source, entities, images, attachments, retweeted_status or
     * extra_data keeps the previous values of those fields.
     */
    public void replace(String json) {
        try {
            constructStatus(json);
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
    public boolean equals(Status status) {
        return this.id == status.getId();
    }
}
