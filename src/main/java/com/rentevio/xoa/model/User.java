/*
 * Turns one JSON user record into an object of typed fields. Each absent key gets a fixed default,
 * so a sparse record still builds. Both constructors and replace lead into the JSONObject form of
 * constructUser, which overwrites every field in place; the String form parses the text first.
 * Nested status and applications values are handed to Status and Application. equals and hashCode
 * rest on id alone, so two snapshots of one account compare equal.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.Xoa;
import com.rentevio.xoa.exception.XoaException;
import com.rentevio.xoa.util.FriendshipType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private long id;
    private String screen_name;
    private String name;
    private int gender;
    private String email;
    private String description;
    private String url;
    private Date created_at;
    private Status status;
    private int statuses_count;
    private ArrayList<Application> applications;
    private int applications_count;
    private int friends_count;
    private int followers_count;
    private int favorites_count;
    private boolean verified;
    private String profile_image_base_url;
    private String profile_image_normal_url;
    private String profile_image_url;
    private String location;
    private String lang;
    private String time_zone;
    private String following;
    private int utc_offset;
    private boolean is_developer;
    private int mydev_count;
    private String wb_id;
    private String wb_name;
    private String qq_id;
    private String qq_name;
    private String tw_id;
    private String tw_name;
    private String fb_id;
    private String fb_name;

    /**
     * Text of the object the fields were last read from, and what toString returns. It is
     * re-serialized from the parsed JSONObject, so spacing and key order can differ from the input
     * string.
     */
    private String jsonString;

    /**
     * A JSON syntax error becomes XoaException with SC_JSON_PARSE_ERROR, and any
     * NullPointerException raised while building becomes one with SC_INTERNAL_ERROR. An
     * XoaException from nested builders passes through unchanged.
     */
    public User(String jsonString) throws XoaException {
        try {
            constructUser(jsonString);
        } catch (JSONException e) {
            throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
        } catch (NullPointerException e) {
            throw new XoaException("Build user failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    /**
     * No text is parsed here, so only the null case is mapped: a null jsonObject fails at its
     * first toString call and surfaces as SC_INTERNAL_ERROR.
     */
    public User(JSONObject jsonObject) throws XoaException {
        try {
            constructUser(jsonObject);
        } catch (NullPointerException e) {
            throw new XoaException("Build user failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    /**
     * Overwrites every field with no separate reset step, so it serves both first construction and
     * replace. opt* getters return the given default when a key is absent or of an unusable type;
     * {"id":7} yields gender 1, following "none", empty strings and zero counts. If Status or
     * Application throws, the build stops with the earlier fields already overwritten.
     */
    private void constructUser(JSONObject jsonObject) throws XoaException {
        this.jsonString = jsonObject.toString();
        this.id = jsonObject.optLong("id", 0);
        this.screen_name = jsonObject.optString("screen_name", "");
        this.name = jsonObject.optString("name", "");
        // Gender falls back to 1, not 0.
        this.gender = jsonObject.optInt("gender", 1);
        this.email = jsonObject.optString("email", "");
        this.description = jsonObject.optString("description", "");
        this.url = jsonObject.optString("url", "");
        try {
            // optString without a default gives an empty string for a missing key, which cannot
            // parse. The ParseException handler puts in the current time, so a missing or
            // malformed date reads as the build time instead of failing the build.
            this.created_at = Xoa.XOA_DATE_FORMAT.parse(jsonObject.optString("created_at"));
        } catch (ParseException e) {
            this.created_at = new Date();
        }

        // Null unless "status" holds an object, so a replace drops an earlier user's status.
        this.status = null;
        if (jsonObject.has("status")) {
            // optJSONObject gives null when "status" is not an object, such as a JSON null or a
            // string, which leaves the field null.
            JSONObject status = jsonObject.optJSONObject("status");
            if (status != null) {
                this.status = new Status(status);
            }
        }

        this.statuses_count = jsonObject.optInt("statuses_count", 0);

        // A fresh list is built only when "applications" is an array; otherwise the field is null.
        applications = null;
        if (jsonObject.has("applications")) {
            JSONArray apps = jsonObject.optJSONArray("applications");
            if (apps != null) {
                applications = new ArrayList<Application>();
                for (int i = 0; i < apps.length(); i++) {
                    applications.add(new Application(apps.optJSONObject(i)));
                }
            }
        }

        // Read from its own key, not from the list size, so it can differ from
        // getApplications().size() and still holds a value when the list is null.
        this.applications_count = jsonObject.optInt("applications_count", 0);

        this.friends_count = jsonObject.optInt("friends_count", 0);
        this.followers_count = jsonObject.optInt("followers_count", 0);
        this.favorites_count = jsonObject.optInt("favorites_count", 0);
        this.verified = jsonObject.optBoolean("verified", false);
        this.profile_image_base_url = jsonObject.optString("profile_image_base_url", "");
        this.profile_image_normal_url = jsonObject.optString("profile_image_normal_url", "");
        this.profile_image_url = jsonObject.optString("profile_image_url", "");
        this.location = jsonObject.optString("location", "");
        this.lang = jsonObject.optString("lang", "");
        // A record without the key reads as no relationship.
        this.following = jsonObject.optString("following", FriendshipType.NONE);
        this.time_zone = jsonObject.optString("time_zone", "");
        this.utc_offset = jsonObject.optInt("utc_offset", 0);
        this.is_developer = jsonObject.optBoolean("is_developer", false);
        this.mydev_count = jsonObject.optInt("mydev_count", 0);

        // Linked-account ids and names are kept as strings; an absent key gives an empty string,
        // not null.
        this.wb_id = jsonObject.optString("wb_id", "");
        this.wb_name = jsonObject.optString("wb_name", "");
        this.qq_id = jsonObject.optString("qq_id", "");
        this.qq_name = jsonObject.optString("qq_name", "");
        this.tw_id = jsonObject.optString("tw_id", "");
        this.tw_name = jsonObject.optString("tw_name", "");
        this.fb_id = jsonObject.optString("fb_id", "");
        this.fb_name = jsonObject.optString("fb_name", "");
    }

    /**
     * A JSONException from malformed text is thrown before any field changes, so a failed parse
     * leaves the object as it was.
     */
    private void constructUser(String jsonString) throws XoaException, JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        constructUser(jsonObject);
    }

    public long getId() {
        return this.id;
    }

    public String getScreenName() {
        return this.screen_name;
    }

    public String getName() {
        return this.name;
    }

    public int getGender() {
        return this.gender;
    }

    public String getEmail() {
        return this.email;
    }

    public String getDescription() {
        return this.description;
    }

    public String getUrl() {
        return this.url;
    }

    public Date getCreatedAt() {
        return this.created_at;
    }

    public Status getStatus() {
        return this.status;
    }

    public int getStatusesCount() {
        return this.statuses_count;
    }

    /**
     * Returns the field itself, not a copy. It is null when the last parsed JSON had no
     * applications array.
     */
    public ArrayList<Application> getApplications() {
        return this.applications;
    }

    public int getApplicationsCount() {
        return this.applications_count;
    }

    public int getFriendsCount() {
        return this.friends_count;
    }

    public int getFollowersCount() {
        return this.followers_count;
    }

    public int getFavoritesCount() {
        return this.favorites_count;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public String getProfileImageBaseUrl() {
        return this.profile_image_base_url;
    }

    public String getProfileImageNormalUrl() {
        return this.profile_image_normal_url;
    }

    public String getProfileImageUrl() {
        return this.profile_image_url;
    }

    public String getLocation() {
        return this.location;
    }

    public String getLang() {
        return this.lang;
    }

    public String getTimeZone() {
        return this.time_zone;
    }

    public String getFollowing() {
        return this.following;
    }

    public int getUtcOffset() {
        return this.utc_offset;
    }

    public boolean isDeveloper() {
        return this.is_developer;
    }

    public int getMyDevCount() {
        return mydev_count;
    }

    /**
     * Count setters change only the field; jsonString, and so toString, keep the old count.
     */
    public void setStatusesCount(int statuses_count) {
        this.statuses_count = statuses_count;
    }

    public void setApplicationsCount(int applications_count) {
        this.applications_count = applications_count;
    }

    public void setFriendsCount(int friends_count) {
        this.friends_count = friends_count;
    }

    public void setFollowersCount(int followers_count) {
        this.followers_count = followers_count;
    }

    public void setFavoritesCount(int favorites_count) {
        this.favorites_count = favorites_count;
    }

    public void setMydevCount(int mydev_count) {
        this.mydev_count = mydev_count;
    }

    public String getWbId() {
        return this.wb_id;
    }

    public String getWbName() {
        return this.wb_name;
    }

    public String getQQId() {
        return this.qq_id;
    }

    public String getQQName() {
        return this.qq_name;
    }

    public String getTwId() {
        return this.tw_id;
    }

    public String getTwName() {
        return this.tw_name;
    }

    public String getFbId() {
        return this.fb_id;
    }

    public String getFbName() {
        return this.fb_name;
    }

    /**
     * 返回构造用户信息时使用的JSON数据
     *
     * @return 用户信息String
     */
    @Override
    public String toString() {
        return this.jsonString;
    }

    /**
     * Reparses into this same instance. XoaException and JSONException are printed and swallowed,
     * so the caller gets no signal that the update failed. A new id changes equals and hashCode
     * for an instance already stored in a hashed collection.
     */
    public void replace(String jsonString) {
        try {
            constructUser(jsonString);
        } catch (XoaException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Users match on id alone.
     */
    @Override
    public boolean equals(Object user) {
        // All other fields may differ. A User never equals null or a non-User.
        return user instanceof User && this.id == ((User) user).getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves; for id 4294967298
        // (high 1, low 2) the result is 1 ^ 2 = 3.
        return (int) (id ^ (id >>> 32));
    }
}
