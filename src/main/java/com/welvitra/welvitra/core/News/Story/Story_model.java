/*
 * Fetches a story from the server 12 images per page and keeps the story header with all images
 * loaded so far. makeStoryModel sends one GET request and reports the outcome to
 * Story_fgm.didMakeModel as one of three state codes. A response without an image list counts as a
 * parse failure. For a news user, that failure leads to an automatic login and one repeat of the
 * same page. The getters read the header from the latest good response and fall back to empty or
 * zero values.
 */
package com.welvitra.welvitra.core.News.Story;

import com.welvitra.MyApp;
import com.welvitra.common.Common1;
import com.welvitra.welvitra.core.DidAutoLoginInterface;
import com.welvitra.welvitra.core.UserLoginInstance;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class Story_model {

    /**
     * The three outcomes passed to Story_fgm.didMakeModel.
     */
    public static final int REQUEST_STATE_SUC = 0;
    public static final int REQUEST_STATE_NETERROR = 1;//网络不稳定
    public static final int REQUEST_STATE_DATAERROR = 2;//数据解析出错

    /**
     * Images of every page received so far, in arrival order; never cleared.
     */
    private JSONArray mImgList;
    private int mImgCount;
    public JSONObject mStory;
    /** Set just before the request that follows an automatic login, so that one is not retried again. */
    private boolean mRetried;

    public Story_model(){
        mImgList = new JSONArray();
        mStory = new JSONObject();
    }
    public void makeStoryModel(final String storyId, final int currPage, final Story_fgm delegate){
        // The flag is read into a local and cleared at once, so only the request sent right after
        // a login sees it. Example: a first parse failure logs in, loginSuc sets the flag, the
        // repeat reads true, and a second failure reports DATAERROR.
        final boolean retried = mRetried;
        mRetried = false;
        // currPage picks which block of 12 images the server returns.
        String url = "http://api.photoservice.example:6062/news/showStory?storyId="+storyId+"&currPage="+currPage+"&imgCountPerPage=12";
        MyApp.myHttpClient.get(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Each response with an image list replaces mStory, so the header getters reflect
                // the latest page, while images accumulate in mImgList across pages.
                //追加本页图片
                try {
                    JSONArray temp = response.getJSONArray("newsImageList");
                    mStory = response;
                    for(int i=0;i<temp.length();i++){
                        mImgList.put(temp.getJSONObject(i));
                    }

                    delegate.didMakeModel(REQUEST_STATE_SUC);
                } catch (org.json.JSONException e) {

                    // On a parse failure, a news user triggers an auto-login and retries
                    // the same page once. A failed retry, or any other type, reports a data error.
                    // A page whose newsImageList is missing adds no images.
                    if(UserLoginInstance.getCreaterUserType() == UserLoginInstance.NEWS && !retried){
                        UserLoginInstance.autoLoginForCreater(MyApp.instance, new DidAutoLoginInterface() {
                            @Override
                            public void loginSuc() {
                                // Set just before the call so that the repeated request reads it
                                // as its retried value.
                                mRetried = true;
                                makeStoryModel(storyId, currPage, delegate);
                            }
                        });
                    }else {
                        delegate.didMakeModel(REQUEST_STATE_DATAERROR);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                delegate.didMakeModel(REQUEST_STATE_NETERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The cast selects the JSONObject overload, so a failure with a text body is also
                // reported as a network error.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Each header getter reads mStory; before the first good response mStory is empty, so they
     * return "" or 0.
     */
    public String storyDate(){
        String date = "";
        try {
            date = mStory.getString("inputTime");
        } catch (org.json.JSONException e) {
            System.out.println("数据解析出错1");
        }
        return  date;
    }
    /**
     * Total image count across all pages; pullDownRefresh stops once mImgList holds this many.
     */
    public int storyImgCount(){
        int count = 0;
        try {
            count = mStory.getInt("imageCount");
        } catch (org.json.JSONException e) {
            System.out.println("数据解析出错2");
        }
        return count;
    }
    public String storyId(){
        String id = "";
        try {
            id =  mStory.getString("storyId");
        } catch (org.json.JSONException e) {
            System.out.println("数据解析出错3");
        }
        return id;
    }
    public String storyTitle(){
        String title = "";
        try {
            title =  Common1.HtmlText(mStory.getString("title"));
        } catch (org.json.JSONException e) {
            System.out.println("数据解析出错4");
        }
        return title;
    }
    public String storyArticle(){
        String article = "";
        try {
            article = Common1.HtmlText(mStory.getString("article"));
        } catch (org.json.JSONException e) {
            System.out.println("数据解析出错5");
        }
        return article;
    }
    /**
     * Returns the list itself, not a copy, so a view holding it sees later pages once it is
     * notified.
     */
    public JSONArray storyImageList(){
        return mImgList;
    }
}
