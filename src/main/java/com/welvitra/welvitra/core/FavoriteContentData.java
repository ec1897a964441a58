/*
 * Fetches the photo list of one favorite folder by appending its id to the query URL, stores the
 * returned JSON array in mJson and reports 0 on success or 1 on failure to the delegate.
 */
package com.welvitra.welvitra.core;

import android.content.Context;

import com.welvitra.MyApp;
import com.welvitra.common.DQView.DQCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteContentData {
	static final String url = "http://app.photo-archive.example:6062/user/showCart?cartId=";
	JSONArray mJson;
	
	public FavoriteContentData() {
		// Starts empty so an adapter reading mJson shows zero items before the reply arrives.
		mJson = new JSONArray();
	}
	
	/**
	 * 获取收藏夹的数据
	 * @param context
	 * @param rid
	 * @param delegate
	 */
	public void requestPicOfFavorite(Context context, int rid, final DQCallBack delegate){
		MyApp.myHttpClient.get(url+rid, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response);
				// The reply replaces the array object, so anything holding the old reference keeps
				// the old list.
				mJson = response;
				if (delegate != null) {
					delegate.callBack(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("网络连接出错");
				if (delegate != null) {
					delegate.callBack(1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Forwards the JSON-object failure to the string variant so both failure kinds
				// report code 1.
				onFailure(statusCode, headers, (String) null, throwable);
			}
			
		});
	}
	
	
}
