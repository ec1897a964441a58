/*
 * Holds the favorite folder list and sends the folder requests: fetching all folders into mJson,
 * creating a folder by name, and adding a picture to a folder by id. Each request reports through
 * a DQCallBack; the first two use 0 for success and 1 for failure, while adding a picture uses 30
 * or 31.
 */
package com.welvitra.welvitra.core;

import com.welvitra.MyApp;
import com.welvitra.common.DQView.DQCallBack;
import com.welvitra.common.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteData {
	private final String url1 = "http://app.photo-archive.example:6062/user/showCartCategory";
	private final String url2 = "http://app.photo-archive.example:6062/user/addCartCategory?name=";
	private final String url3 = "http://app.photo-archive.example:6062/user/addCart?cartCategoryId=";
	/**
	 * Public so FavoriteActivity can read it directly for its list and duplicate check; it is
	 * replaced, not updated in place, on each fetch.
	 */
	public JSONArray mJson;
	
	public FavoriteData() {
		mJson = new JSONArray();
	}
	
	/**
	 * 请求数据
	 */
	public void requestFavoriteData(final DQCallBack delegate){
		MyApp.myHttpClient.get(url1, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				mJson = response;
				if (delegate != null) {
					delegate.callBack(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (delegate != null) {
					delegate.callBack(1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Routes a string-body failure to the JSON variant so either failure reports 1.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			
		});
	}
	
	/**
	 * 提交收藏夹名称
	 */
	public void commitFavoriteData(final DQCallBack delegate, String categoryName){
		// 名称作为查询参数需要编码
		String encodedName;
		try {
			// Encodes the name for the query string, so a space becomes +; if UTF-8 were
			// unsupported the raw name is used.
			encodedName = URLEncoder.encode(categoryName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedName = categoryName;
		}
		MyApp.myHttpClient.get(url2+encodedName, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				if (delegate != null) {
					delegate.callBack(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable throwable) {
				if (delegate != null) {
					delegate.callBack(1);
				}
			}
			
		});
	}
	
	/**
	 * 将图片加入收藏夹
	 */
	public void requestFavoritePic(int categoryId, String picId, final DQCallBack delegate){
		MyApp.myHttpClient.get(url3+categoryId+"&imageId="+picId, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// A 200 answer can still carry an error, such as an expired session.
				if (delegate != null) {
					// Reports 31 when Utility.refusedIn returns true for the body and 30
					// otherwise.
					delegate.callBack(Utility.refusedIn(response) ? 31 : 30);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable throwable) {
				if (delegate != null) {
					// A transport failure also reports 31, so the delegate cannot tell it apart
					// from a refused answer.
					delegate.callBack(31);
				}
			}
			
		});
	}
	
}
