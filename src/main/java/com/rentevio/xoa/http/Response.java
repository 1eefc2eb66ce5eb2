/*
 * Holds a status code and the raw response body, and parses the body on demand. Each call to
 * toJSONObject or toJSONArray builds a fresh org.json value and throws JSONException if the body
 * does not have that shape.
 */
package com.rentevio.xoa.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    
    private int statusCode;
    private String response;

    public Response( int statusCode,  String responseString ) {
        this.statusCode = statusCode;
        this.response = responseString;
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
    @Override
    public String toString() {
        return this.response;
    }
    
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject( this.response );
    }
    
    public JSONArray toJSONArray() throws JSONException {
        return new JSONArray( this.response );
    }
}
