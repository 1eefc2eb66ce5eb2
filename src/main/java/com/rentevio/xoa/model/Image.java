/*
 * Wraps an image JSON object and derives the full and thumbnail URLs by appending image_id and
 * thumb_id to Xoa.CONTENT_SERVICE. A null object leaves all fields null.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.Xoa;

import org.json.JSONObject;

public class Image {
    
    private String image_id;
    private String filename;
    private String url;
    private String thumb_id;
    private String thumb_url;

    public Image(JSONObject jo){
        if (jo != null){
            // A missing id defaults to the literal text "null", so the derived URL then ends in
            // that word instead of being null.
            this.image_id = jo.optString("image_id", "null");
            this.thumb_id = jo.optString("thumb_id", "null");
            this.filename = jo.optString("filename", "null");
            this.url = Xoa.CONTENT_SERVICE+image_id;
            this.thumb_url = Xoa.CONTENT_SERVICE+thumb_id;
        }
    }
    
    public String getImageId(){
        return image_id;
    }
    
    public String getFilename(){
        return filename;
    }
    
    public String getUrl(){
        return url;
    }
    
    public String getThumbId(){
        return thumb_id;
    }
    
    public String getThumbUrl(){
        return thumb_url;
    }
}
