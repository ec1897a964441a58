/*
 * Runs the two requests behind the collect popup and reports each outcome by calling back into a
 * PopCollections_v. requestCollections loads the user's collection categories into mCollections
 * before signalling success. An error object carrying the session-expired text triggers an
 * automatic login and then the same request again. requestFavoritePic adds one image to a chosen
 * category and reports success or failure.
 */
package com.welvitra.welvitra.core.News.Story.SinglePic;

import android.net.Uri;

import com.welvitra.MyApp;
import com.welvitra.common.Utility;
import com.welvitra.welvitra.core.DidAutoLoginInterface;
import com.welvitra.welvitra.core.UserLoginInstance;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopCollections_model {

    /**
     * Request states are passed to getCollections; the collect states below go to didCollect, so
     * the overlapping numbers never meet.
     */
    public static final int REQUEST_STATE_SUC = 0;
    public static final int REQUEST_STATE_NETERROR = 1;
    public static final int REQUEST_STATE_DATAERROR = 2;

    public static final int COLLECT_STATE_SUC = 1;

    public static final int COLLECT_STATE_FAILD = 2;

    /**
     * Holds the latest category array; the view copies it when it receives REQUEST_STATE_SUC.
     */
    public JSONArray mCollections;

    public void requestCollections(final PopCollections_v delegate) {
        String url = "http://app.photo-agency.example:6062/user/showCartCategory";

        MyApp.myHttpClient.get(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Stored before the delegate is notified, because the delegate reads this field
                // inside getCollections.
                mCollections = response;
                if (delegate != null)
                    delegate.getCollections(REQUEST_STATE_SUC);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // An object reply is treated as an error: a missing "error" key and any
                    // non-session error both end as a data error.
                    String error = response.getString("error");
                    if (error.equals("未登录或登录已过期")){
                        UserLoginInstance.autoLoginForCreater(delegate.getContext(), new DidAutoLoginInterface() {
                            @Override
                            public void loginSuc() {
                                requestCollections(delegate);
                            }
                        });
                    } else if (delegate != null)
                        delegate.getCollections(REQUEST_STATE_DATAERROR);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null)
                        delegate.getCollections(REQUEST_STATE_DATAERROR);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (delegate != null)
                    delegate.getCollections(REQUEST_STATE_NETERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures with a non-JSON body are routed to the JSON overload, so they also
                // report a network error.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    public void requestFavoritePic(int rid, String imgId, final PopCollections_v delegate) {

        // rid is the chosen category's id; imageTable is always sent as 1.
        String url = "http://app.photo-agency.example:6062/user/addCart?cartCategoryId=" + rid +"&imageId=" + Uri.encode(imgId) +"&imageTable=1";

        MyApp.myHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // A 200 answer can still carry an error, such as an expired session.
                if (delegate != null)
                    delegate.didCollect(Utility.refusedIn(binaryData) ? COLLECT_STATE_FAILD : COLLECT_STATE_SUC);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable throwable) {
                // Any transport or status failure counts as a failed collect.
                if (delegate != null)
                    delegate.didCollect(COLLECT_STATE_FAILD);
            }
        });


    }
}
