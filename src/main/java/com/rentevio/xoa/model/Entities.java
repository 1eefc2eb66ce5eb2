/*
 * Parses entity annotations (hashtags, user mentions, app mentions and URLs) from a JSON object
 * into four lists of small inner objects. Each inner object takes a start and end index from a
 * two-element "indices" array. The constructor creates all four lists before its null check, so
 * the lists are never null, and an absent key just leaves its list empty. A null argument throws
 * XoaException with SC_INTERNAL_ERROR.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.exception.XoaException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Entities {
    
    // Inner class for "hashtags"
    public class Hashtag {
        private int start_index;
        private int end_index;
        private String text;
        /**
         * A null object, which the outer loop passes for an array element that is not an object,
         * leaves both indices at 0 and text null; a missing "text" key instead gives the literal
         * string "null".
         */
        public Hashtag(JSONObject jo){
            if (jo != null){
                JSONArray ja = jo.optJSONArray("indices");
                if (ja != null){
                    // For indices [3, 11] this gives start 3 and end 11; a missing or non-numeric
                    // entry defaults to 0.
                    this.start_index = ja.optInt(0, 0);
                    this.end_index = ja.optInt(1, 0);
                }
                this.text = jo.optString("text", "null");
            }
        }
        public int getStartIndex(){
            return this.start_index;
        }
        public int getEndIndex(){
            return this.end_index;
        }
        public String getText(){
            return this.text;
        }
    }
    
    // Inner class for "user_mentions" and "app_mentions"
    public class Mention {
        private int start_index;
        private int end_index;
        /**
         * Boxed so that it stays null when the "id" key is absent, which keeps it distinct from an
         * id of 0.
         */
        private Long id;
        public Mention(JSONObject jo){
            if (jo != null){
                JSONArray ja = jo.optJSONArray("indices");
                if (ja != null){
                    this.start_index = ja.optInt(0, 0);
                    this.end_index = ja.optInt(1, 0);
                }
                if (jo.has("id")){
                    // A present but non-numeric id becomes 0.
                    this.id = jo.optLong("id", 0);
                }
            }
        }
        public int getStartIndex(){
            return this.start_index;
        }
        public int getEndIndex(){
            return this.end_index;
        }
        public Long getId(){
            return this.id;
        }
    }

    // Inner class for "urls"
    public class ShortURL {
        private int start_index;
        private int end_index;
        private String url;
        private String short_url;
        public ShortURL(JSONObject jo){
            if (jo != null){
                JSONArray ja = jo.optJSONArray("indices");
                if (ja != null){
                    this.start_index = ja.optInt(0, 0);
                    this.end_index = ja.optInt(1, 0);
                }
                // Missing keys give the literal string "null", not a Java null.
                this.url = jo.optString("url", "null");
                this.short_url = jo.optString("short_url", "null");
            }
        }
        public int getStartIndex(){
            return this.start_index;
        }
        public int getEndIndex(){
            return this.end_index;
        }
        public String getUrl(){
            return this.url;
        }
        public String getShortUrl(){
            return this.short_url;
        }
    }
    
    private ArrayList<Hashtag> hashtags;
    private ArrayList<Mention> user_mentions;
    private ArrayList<Mention> app_mentions;
    private ArrayList<ShortURL> shortURLs;
    
    public Entities(JSONObject jo) throws XoaException{
        hashtags = new ArrayList<Hashtag>();
        user_mentions = new ArrayList<Mention>();
        app_mentions = new ArrayList<Mention>();
        shortURLs = new ArrayList<ShortURL>();
        
        if (jo == null){
            throw new XoaException( "Build entity failed: " +
                "argument can't be null.",
                XoaException.SC_INTERNAL_ERROR);
        }
        JSONArray ja = jo.optJSONArray("hashtags");
        if (ja != null){
            // Elements that are not objects are added as empty entries rather than skipped, so
            // each list's size always matches its array's length.
            for (int i = 0; i < ja.length(); i ++){
                hashtags.add(new Hashtag(ja.optJSONObject(i)));
            }
        }
        ja = jo.optJSONArray("user_mentions");
        if (ja != null){
            for (int i = 0; i < ja.length(); i ++){
                user_mentions.add(new Mention(ja.optJSONObject(i)));
            }
        }
        ja = jo.optJSONArray("app_mentions");
        if (ja != null){
            for (int i = 0; i < ja.length(); i ++){
                app_mentions.add(new Mention(ja.optJSONObject(i)));
            }
        }
        ja = jo.optJSONArray("urls");
        if (ja != null){
            for (int i = 0; i < ja.length(); i ++){
                shortURLs.add(new ShortURL(ja.optJSONObject(i)));
            }
        }
    }
    
    public ArrayList<Hashtag> getHashtags(){
        return hashtags;
    }
    
    public ArrayList<Mention> getUserMentions(){
        return user_mentions;
    }
    
    public ArrayList<Mention> getAppMentions(){
        return app_mentions;
    }
    
    public ArrayList<ShortURL> getShortUrls(){
        return shortURLs;
    }
}
