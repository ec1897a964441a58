/*
 * Fetches one page of image results for the waterfall fragment, choosing the service path and
 * parameter name from the request type. Each returned object is appended to the fragment's
 * jsonArray before getDataResponse(true) is called; a failed request calls getDataResponse(false)
 * instead.
 */
package com.welvitra.welvitra.core;

import android.util.Log;

import com.welvitra.MyApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment：瀑布流请求
 * 
 *
 */
public class WaterFlow_data {

	//type 为 search（关键词搜索）、topic（主题）或 source（来源），list 为对应的参数值，page 为页码
	public void request(final WaterFlow_fgm fragment, String type, String list, int page) {
		AsyncHttpClient myHttpClient = MyApp.myHttpClient;
		String url = null;
		RequestParams params = new RequestParams();
		params.setContentEncoding("GBK");
		if (type.equals("search")) {
			url = "http://app.picservice.example:6062/crtv/crtvSearch";
			Log.i("logi", list);
			params.add("keywords", list);
		} else if (type.equals("topic")) {
			url = "http://app.picservice.example:6062/crtv/crtvTopic";
			Log.i("logi", list);
			params.add("topicId", list);
		} else if (type.equals("source")) {
			url = "http://app.picservice.example:6062/crtv/crtvSource";
			Log.i("logi", list);
			params.add("source", list);
		} else {
			// For an unknown type no request is sent and the fragment is never called back.
			return;
		}
		params.add("currPage", String.valueOf(page));
		// Each page holds 15 images, and the page number is sent exactly as the caller gives it.
		params.add("imgCountPerPage", "15");
		myHttpClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				fragment.getDataResponse(false);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Text failures are routed through the JSON overload, so the fragment hears about
				// the failure only once.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				// Results are appended rather than replaced, so earlier pages stay in the list. An
				// element that is not an object is logged and skipped.
				for (int i = 0; i < response.length(); i++) {

					try {
						fragment.jsonArray.put(response.getJSONObject(i));
						Log.i("logi", "请求成功了"+response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				fragment.getDataResponse(true);
			}
		});
	}
}
