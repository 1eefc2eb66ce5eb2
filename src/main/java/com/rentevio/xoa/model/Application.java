/*
 * Parses one application record from JSON into typed fields, and builds nested User, Status, Link
 * and Tag objects from sub-objects. Both public constructors and replace lead into
 * constructApplication(JSONObject). That method first saves the JSON text for toString, then reads
 * each key with a default, so a missing key gives zero, an empty string or a null list rather than
 * an error. A JSON parse failure surfaces as XoaException with SC_JSON_PARSE_ERROR, and a
 * NullPointerException during construction as SC_INTERNAL_ERROR. Equality and hashing use only the
 * numeric id.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.Xoa;
import com.rentevio.xoa.exception.XoaException;
import com.rentevio.xoa.util.ApplicationType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application {
    /**
     * A non-static inner class, so a Tag can only be created through an Application instance, as
     * constructApplication does; a missing tag_id or tag_name becomes an empty string.
     */
    public class Tag {
        private String tag_id;
        private String tag_name;

        /**
         * The JSONException is wrapped without a status code, so getStatusCode on the resulting
         * exception returns -1.
         */
        public Tag( String jsonString ) throws XoaException {
            try {
                constructTag( jsonString );
            } catch ( JSONException e ) {
                throw new XoaException(e);
            }
        }
        
        public Tag( JSONObject jsonObject ) {
            constructTag( jsonObject );
        }
        
        private void constructTag( JSONObject jsonObject ) {
            this.tag_id = jsonObject.optString( "tag_id", "" );
            this.tag_name = jsonObject.optString( "tag_name", "" );
        }
        
        private void constructTag( String jsonString ) throws JSONException {
            JSONObject jsonObject = new JSONObject( jsonString );
            constructTag(jsonObject);
        }
        
        public String getId() {
            return this.tag_id;
        }
        
        public String getName() {
            return this.tag_name;
        }
    }
    
    /**
     * Also an inner class; a missing link or store becomes an empty string.
     */
    public class Link {
        private String link;
        private String store;
        
        public Link( String jsonString ) throws XoaException {
            try {
                constructLink( jsonString );
            } catch (JSONException e) {
                throw new XoaException(e);
            }
        }
        
        public Link( JSONObject jsonObject ) {
            constructLink( jsonObject );
        }
        
        private void constructLink( JSONObject jsonObject ) {
            this.link = jsonObject.optString("link","");
            this.store = jsonObject.optString("store","");
        }
        
        private void constructLink( String jsonString ) throws JSONException {
            JSONObject jsonObject = new JSONObject( jsonString );
            constructLink(jsonObject);
        }
        
        public String getLink() {
            return this.link;
        }
        
        public String getStore() {
            return this.store;
        }
    }
    
    private long id;
    private String name;
    /**
     * Null, not an empty list, when the JSON has no "types" array.
     */
    private List<String> types;
    private String description;
    /**
     * Falls back to the current time when the date cannot be parsed.
     */
    private Date created_at;
    private long developer_id;
    private User developer;
    private String developer_screen_name;
    private Status status;
    private String url;
    private String profile_image_url ;
    private String profile_image_normal_url;
    private String profile_image_base_url;
    private int consumers_count;
    private int statuses_count;
    /**
     * Holds only the entries stored under the ApplicationType.ANDROID key of the "links" object.
     */
    private ArrayList<Link> links;
    private ArrayList<Tag> tags;
    private int likers_count;
    private boolean liked;
    /**
     * The text of the last JSON object parsed, which replace overwrites.
     */
    private String jsonString; // Save raw json data
    
    public Application( String jsonString ) throws XoaException {
        try {
            constructApplication(jsonString);
        } catch (JSONException e) {
            throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
        } catch (NullPointerException e) {
            throw new XoaException( "Build application failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }
    
    public Application( JSONObject jsonObject ) throws XoaException {
        try {
            constructApplication( jsonObject );
        } catch (NullPointerException e) {
            throw new XoaException( "Build application failed: argument can't be null.",XoaException.SC_INTERNAL_ERROR );
        }
    }
    
    private void constructApplication( JSONObject jsonObject ) throws XoaException {
        this.jsonString = jsonObject.toString();
        
        this.id = jsonObject.optLong( "id", 0 );
        this.name = jsonObject.optString( "name", "" );

        // If jsonArray is null(not exists), optJSONArray will return null.
        JSONArray jsonArray = jsonObject.optJSONArray( "types" );
        // If jsonArray is not null
        if (jsonArray != null) {
            this.types = new ArrayList<String>();
            for ( int index = 0 , length = jsonArray.length(); index < length; index++) {
                types.add(jsonArray.optString(index));
            }
        }
        this.description = jsonObject.optString( "description", "" );
        
        // A missing key makes optString return an empty string, which fails to parse, so an absent
        // created_at becomes the current time instead of an error.
        try {
            this.created_at =
                Xoa.XOA_DATE_FORMAT.parse(jsonObject.optString("created_at"));
        } catch (ParseException e) {
            this.created_at = new Date();
        }
        this.developer_id = jsonObject.optLong( "developer_id", 0 );
        this.developer_screen_name = jsonObject.optString( "developer_screen_name" , "");
        // developer stays null when the key is missing or its value is not a JSON object, because
        // optJSONObject then returns null.
        if ( jsonObject.has("developer") ){
            JSONObject developer = jsonObject.optJSONObject("developer");
            if (developer != null) {
                this.developer = new User( developer );
            }
        }
        if ( jsonObject.has("status") ){
            JSONObject status = jsonObject.optJSONObject("status");
            if (status != null) {
                this.status = new Status( status );
            }
        }
        this.url = jsonObject.optString( "url", "" );
        this.profile_image_base_url = jsonObject.optString( "profile_image_base_url" , "" );
        this.profile_image_normal_url = jsonObject.optString( "profile_image_normal_url" , "" );
        this.profile_image_url = jsonObject.optString( "profile_image_url", "" );
        this.consumers_count = jsonObject.optInt( "consumers_count" , 0 );
        this.statuses_count = jsonObject.optInt( "statuses_count" , 0 );
        JSONObject links = jsonObject.optJSONObject("links");
        // Other keys of the "links" object are ignored, and a missing "links" object leaves the
        // links list null.
        JSONArray jsonArray_links = links == null ? null : links.optJSONArray(ApplicationType.ANDROID);
        if (jsonArray_links != null) {
            this.links = new ArrayList<Link>();
            for ( int index = 0 , length = jsonArray_links.length(); index < length; index++ ) {
                // Each element is turned into text and parsed again by Link(String); an element
                // that is not an object fails that parse, and the XoaException it raises (status
                // -1) aborts the whole construction.
                this.links.add(new Link(jsonArray_links.optString(index)));
            }
        }
        JSONArray jsonArray_tags = jsonObject.optJSONArray("tags");
        if (jsonArray_tags != null) {
            this.tags = new ArrayList<Tag>();
            for ( int index = 0 , length = jsonArray_tags.length(); index < length; index++ ) {
                // Tags are parsed the same way as links, so one malformed tag also aborts the
                // construction.
                this.tags.add(new Tag(jsonArray_tags.optString(index)));
            }
        }
        this.likers_count = jsonObject.optInt( "likers_count" , 0);
        this.liked = jsonObject.optBoolean("liked",false);
    }
    
    private void constructApplication( String jsonString ) throws XoaException, JSONException {
        JSONObject jsonObject = new JSONObject( jsonString );
        constructApplication( jsonObject );
    }
    
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public long getDeveloperId() {
        return developer_id;
    }
    
    public User getDeveloper() {
        return developer;
    }

    public String getDeveloperScreenName() {
        return developer_screen_name;
    }
    
    public Status getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
    
    public String getProfileImageUrl() {
        return profile_image_url;
    }
    
    public String getProfileImageNormalUrl() {
        return profile_image_normal_url;
    }

    public String getProfileImageBaseUrl() {
        return profile_image_base_url;
    }

    public int getConsumersCount() {
        return consumers_count;
    }
    
    public int getStatusesCount() {
        return statuses_count;
    }
    
    public int getLikersCount() {
        return likers_count;
    }
    
    public ArrayList<Link> getLinks() {
        return links;
    }
    
    public ArrayList<Tag> getTags() {
        return tags;
    }
    
    public boolean isLiked() {
        return liked;
    }
    
    /**
     * These setters change the counts only locally; a later replace resets all three counts from
     * the new JSON, to 0 where a key is missing.
     */
    public void setConsumersCount( int consumers_count ) {
        this.consumers_count = consumers_count;
    }
    
    public void setStatusesCount( int statuses_count ) {
        this.statuses_count = statuses_count;
    }

    public void setLikersCount( int likers_count ) {
        this.likers_count = likers_count;
    }
    
    @Override
    public String toString() {
        return this.jsonString;
    }
    
    /**
     * Fields set only when their key is present (types, developer, status, links, tags) keep their
     * old values if the new JSON lacks those keys, so a replace without "tags" leaves the previous
     * tag list in place.
     */
    public void replace( String jsonString ) throws XoaException {
        try{
            constructApplication( jsonString );
        } catch (JSONException e) {
            throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
        }
    }
    
    /**
     * Only the id is compared, so two records that both lack an id (both 0) are equal.
     */
    @Override
    public boolean equals(Object application){
        return application instanceof Application && this.id == ((Application) application).getId();
    }
    
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, which keeps it
        // consistent with equals; for id 0x100000005 the result is 1 ^ 5 = 4.
        return (int) (id ^ (id >>> 32));
    }
}
