/*
 * Loads the recommendation screen's data in two chained requests. The feature list supplies a
 * title and a feature id, and the topic list for that feature supplies the names and ids shown as
 * pages. Each outcome ends in one call to the Tuijian_fgm's didMakeModel with a state code, except
 * while an automatic login is pending. When the feature list cannot be parsed and the user is a
 * news-type creator, the model logs in automatically and restarts the load once, with mRetried
 * preventing a second retry.
 */
package com.welvitra.welvitra.core.News.Tuijian;

import android.util.Log;

import com.welvitra.MyApp;
import com.welvitra.welvitra.core.DidAutoLoginInterface;
import com.welvitra.welvitra.core.UserLoginInstance;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tuijian_model {
        public static final int REQUEST_STATE_SUC = 0;
        public static final int REQUEST_STATE_NETERROR = 1;
        public static final int REQUEST_STATE_DATAERROR = 2;

        /**
         * Name of the first feature. It is set before the topic-list request, so it is ready when
         * success is reported.
         */
        public String mTitle;

        /**
         * Parallel lists: index i of mTopicNames and mTopicIds describes the same topic, and the
         * fragment uses that index for both the menu and the pager.
         */
        public ArrayList<String> mTopicNames = new ArrayList<>();
        public ArrayList<String> mTopicIds = new ArrayList<>();

        /** Set just before the load that follows an automatic login, so that one is not retried again. */
        private boolean mRetried;

        public void makeTuijianModel(final Tuijian_fgm delegate){
            // Data already loaded on this instance is reported again without a new request. An
            // empty topic list counts as not loaded and is fetched again.
            if(mTopicIds.size() != 0 && mTopicNames.size() !=0) {
                delegate.didMakeModel(REQUEST_STATE_SUC);
                return;
            }

            getFeatureList(delegate);
        }

        private void getTuijianList(String featureId, final Tuijian_fgm delegate) {
            String url = "http://app.newsphoto.example:6062/news/showNewsTopicList?featureId="+featureId;
            MyApp.myHttpClient.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Both values are read before either is added, so the lists always keep
                        // equal length. A parse error partway empties them again.
                        for(int i=0; i<response.length(); i++) {
                            JSONObject item = response.getJSONObject(i);
                            String topicName = item.getString("topicName");
                            String topicId = item.getString("topicId");
                            mTopicNames.add(topicName);
                            mTopicIds.add(topicId);
                        }
                        // An empty response still reports success, with no pages.
                        delegate.didMakeModel(REQUEST_STATE_SUC);
                    } catch (JSONException e) {
                        mTopicNames.clear();
                        mTopicIds.clear();
                        delegate.didMakeModel(REQUEST_STATE_DATAERROR);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    delegate.didMakeModel(REQUEST_STATE_NETERROR);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures whose body is not JSON take the same network-error path.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }

        private void getFeatureList(final Tuijian_fgm delegate) {
            String url = "http://app.newsphoto.example:6062/news/showFeatureList";
            // The flag is copied and cleared at once, so it covers only this call. The retry after
            // login sees true, and any later load starts with false.
            final boolean retried = mRetried;
            mRetried = false;
            MyApp.myHttpClient.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only the first feature is used. An empty array throws here and takes the
                        // parse-error path.
                        JSONObject item = response.getJSONObject(0);
                        String id = item.getString("featureId");
                        mTitle = item.getString("name");
                        Log.v("logout",id+"-----"+mTitle);
                        // The fragment is not told anything at this point; the second request
                        // reports the result.
                        getTuijianList(id, delegate);
                    } catch (JSONException e) {
                        // 解析失败时，创作者用户先自动登录再重试
                        if(UserLoginInstance.getCreaterUserType() == UserLoginInstance.NEWS && !retried) {
                            // For a news user, auto-login runs and the whole load restarts once.
                            // A failed retry, or any other type, gets a data error.
                            UserLoginInstance.autoLoginForCreater(MyApp.instance, new DidAutoLoginInterface() {
                                @Override
                                public void loginSuc() {
                                    mRetried = true;
                                    // The restart goes through getFeatureList, not
                                    // makeTuijianModel, because no topics were stored before the
                                    // parse failed.
                                    getFeatureList(delegate);
                                }
                            });
                        } else {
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
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }



}
