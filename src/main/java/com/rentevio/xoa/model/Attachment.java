/*
 * Wraps an attachment JSON object and builds its URL by appending attach_id to
 * Xoa.CONTENT_SERVICE. A null object leaves every field null, and a missing attach_id gives just
 * the service prefix.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.Xoa;

import org.json.JSONObject;

public class Attachment {
    
    private String attach_id;
    private String filename;
    private String url;

    public Attachment(JSONObject jo){
        if (jo != null){
            this.attach_id = jo.optString("attach_id", "");
            this.filename = jo.optString("filename", "");
            this.url = Xoa.CONTENT_SERVICE + attach_id;
        }
    }
    
    public String getAttachId(){
        return attach_id;
    }
    
    public String getFilename(){
        return filename;
    }
    
    public String getUrl(){
        return url;
    }
}
