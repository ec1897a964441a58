package com.welvitra.common;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JsonHttpResponseHandler whose failures all end in onFailure(int, Header[], Throwable, JSONObject):
 * an error answer that is plain text or a JSON array is handed on there with a null body, so the
 * caller that waits for it hears of it.
 */
public class AllFailuresJsonHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }
}
