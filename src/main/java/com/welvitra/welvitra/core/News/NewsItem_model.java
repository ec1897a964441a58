/*
 * Fetches one page of stories for a news topic over HTTP and reports the outcome to a News_item
 * through didMakeModel, using one of three state codes. makeModel maps a tab index to a topic id,
 * builds the request URL from that id and the page number with a fixed 12 images per page, and
 * sends an asynchronous GET through the shared client on MyApp. On success the story array is
 * stored in mTopicStorys, and the caller reads it from there after the callback. mRetried carries
 * the knowledge of a single login-triggered retry from one call to the next.
 */
package com.welvitra.welvitra.core.News;

import com.welvitra.MyApp;
import com.welvitra.welvitra.core.DidAutoLoginInterface;
import com.welvitra.welvitra.core.UserLoginInstance;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem_model {
    /**
     * These are the state codes passed to News_item.didMakeModel, which treats any code other than
     * REQUEST_STATE_SUC as a failed page.
     */
    public static final int REQUEST_STATE_SUC = 0;
    public static final int REQUEST_STATE_NETERROR = 1;
    public static final int REQUEST_STATE_DATAERROR = 2;

    /**
     * Holds only the latest page's stories, and each success replaces it; News_item copies it out
     * in didMakeModel. It stays null until the first success, and News_item.reloadData relies on
     * that.
     */
    public JSONArray mTopicStorys;

    /** Set just before the request that follows an automatic login, so that one is not retried again. */
    private boolean mRetried;

    public void makeModel(final int index, final int page, final News_item delegate){
        // The flag is copied to a local and cleared at once, so only the call made right after the
        // login sees itself as a retry. Every later call, such as the next page, starts fresh.
        final boolean retried = mRetried;
        mRetried = false;
        String url = null;
        String topicId = null;
        // Indices 0 to 6 line up, in order, with the seven tab titles built in News_fgm.
        switch (index){
            case 0:
                topicId = "28318";
                break;
            case 1:
                topicId = "437";
                break;
            case 2:
                topicId = "7105";
                break;
            case 3:
                topicId = "440";
                break;
            case 4:
                topicId = "441";
                break;
            case 5:
                topicId = "12298";
                break;
            case 6:
                topicId = "4180";
                break;
        }
        // For example, index 1 and page 2 give topicId=437&currPage=2&imgCountPerPage=12.
        url = "http://app.news-service.example:6062/news/showTopic?topicId=" + topicId + "&currPage=" + page + "&imgCountPerPage=12";
        MyApp.myHttpClient.get(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // getJSONArray throws when the key is missing or is not an array, which sends
                    // control into the catch below.
                    NewsItem_model.this.mTopicStorys = response.getJSONArray("newsStoryList");
                    delegate.didMakeModel(REQUEST_STATE_SUC);
                } catch (JSONException e) {
                    // When the body has no newsStoryList and a news user is signed in, an automatic
                    // login runs and the same index and page are requested once more. The delegate
                    // then hears the outcome of that retry, a data error if it fails the same way.
                    if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.NEWS && !retried) {
                        UserLoginInstance.autoLoginForCreater(delegate.getContext(), new DidAutoLoginInterface() {
                            @Override
                            public void loginSuc() {
                                // The flag is set only when the login reports success, right
                                // before the recursive call reads and clears it. On this path the
                                // delegate hears nothing unless loginSuc runs.
                                mRetried = true;
                                NewsItem_model.this.makeModel(index, page, delegate);
                            }
                        });
                    }
                    else {
                        delegate.didMakeModel(REQUEST_STATE_DATAERROR);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                System.out.println("网络连接失败" + statusCode);
                // Any connection or HTTP failure ends here, whether it has a JSON body or none.
                delegate.didMakeModel(REQUEST_STATE_NETERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-JSON error body is routed to the JSON overload with a null body, so both
                // failure forms report REQUEST_STATE_NETERROR once.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
