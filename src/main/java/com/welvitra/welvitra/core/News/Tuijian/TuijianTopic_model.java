/*
 * Fetches one page of stories for a topic over HTTP and reports the outcome to a Tuijian_item as
 * one of three state codes. On success the parsed array is left in a public field for the caller
 * to read inside its didMakeModel callback. That field is replaced on every successful request and
 * kept as it was when a request fails.
 */
package com.welvitra.welvitra.core.News.Tuijian;

import com.welvitra.MyApp;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuijianTopic_model {

        public static final int REQUEST_STATE_SUC = 0;
        public static final int REQUEST_STATE_NETERROR = 1;
        public static final int REQUEST_STATE_DATAERROR = 2;

        public JSONArray mTopicStorys;

        public void makeTuijianTopicModel(String topicId, int currPage, final Tuijian_item delegate){
            // Each page holds 12 images. currPage is sent exactly as given, so the caller owns the
            // page numbering.
            String url = "http://app.newsphoto.example:6062/news/showTopic?topicId="+topicId+"&currPage="+currPage+"&imgCountPerPage="+12;
            MyApp.myHttpClient.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        mTopicStorys = response.getJSONArray("newsStoryList");
                        delegate.didMakeModel(REQUEST_STATE_SUC);
                    } catch (JSONException e) {
                        // A missing newsStoryList key leaves the previous array in mTopicStorys.
                        delegate.didMakeModel(REQUEST_STATE_DATAERROR);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    System.out.println("网络连接失败"+statusCode);
                    delegate.didMakeModel(REQUEST_STATE_NETERROR);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures whose body is not JSON are routed to the JSON overload, so both
                    // kinds report a network error.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }

}
