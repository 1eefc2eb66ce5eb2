/*
 * Reads the server's rate-limit figures from JSON: hits left, the hourly cap, and when the window
 * resets, both as seconds and as a Date. Both constructors delegate to constructRate, which does
 * not fail on missing keys because every field has a default.
 */
package com.rentevio.xoa.model;

import com.rentevio.xoa.Xoa;
import com.rentevio.xoa.exception.XoaException;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 一段时间内限制访问服务器的情况.
 */
public class RateLimitStatus {
    private int remaining_hits;
    private int hourly_limit;
    private int reset_time_in_seconds;
    private Date reset_time;

    public RateLimitStatus(String json) throws XoaException {
        try {
            constructRate(json);
        } catch (JSONException e) {
            throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
        } catch (NullPointerException e) {
            throw new XoaException("Build rate limit status failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    public RateLimitStatus(JSONObject jsonObject) throws XoaException {
        try {
            constructRate(jsonObject);
        } catch (NullPointerException e) {
            throw new XoaException("Build rate limit status failed: argument can't be null.", XoaException.SC_INTERNAL_ERROR);
        }
    }

    private void constructRate(JSONObject jsonObject) {
        // Each count defaults to 0 when absent, so a status built from {} reports 0 remaining hits
        // and a 0 hourly limit.
        remaining_hits = jsonObject.optInt("remaining_hits", 0);
        hourly_limit = jsonObject.optInt("hourly_limit", 0);
        reset_time_in_seconds = jsonObject.optInt("reset_time_in_seconds", 0);
        
        try {
            // An absent reset_time gives an empty string, which fails to parse, so the reset time
            // falls back to the moment of parsing.
            reset_time = Xoa.XOA_DATE_FORMAT.parse(jsonObject.optString("reset_time"));
        } catch (ParseException e) {
            reset_time = new Date();
        }
    }
    
    /**
     * A JSONException from malformed text is passed up for the String constructor to wrap.
     */
    private void constructRate(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        constructRate(jsonObject);
    }

    public int getRemaining_hits() {
        return remaining_hits;
    }

    public int getHourly_limit() {
        return hourly_limit;
    }

    public int getReset_time_in_seconds() {
        return reset_time_in_seconds;
    }

    public Date getReset_time() {
        return reset_time;
    }
}
