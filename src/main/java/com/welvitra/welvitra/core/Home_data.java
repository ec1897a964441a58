/*
 * Fetches the home-page JSON with the shared client and passes the result to the given Home_fgm.
 * On success the object is stored in its jsonObject_HM and getData(true) is called; on failure
 * only getData(false) runs, so the last good data is kept.
 */
package com.welvitra.welvitra.core;

import android.util.Log;

import com.welvitra.MyApp;
import com.loopj.android.http.AsyncHttpClient;
import com.welvitra.common.AllFailuresJsonHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 首页请求数据、封装
 */
public class Home_data {
	public void request(final Home_fgm fg) {
		Log.i("logi", "我开始请求了");

		// 共享的网络请求对象
		AsyncHttpClient myHttpClient = MyApp.myHttpClient;

		// 接口链接
		String url = "http://app-host.example:6062/crtv/crtvIndex";

		myHttpClient.get(url, new AllFailuresJsonHandler() {
			// 完全成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
									  JSONObject jsonObject_HM) {
				super.onSuccess(statusCode, headers, jsonObject_HM);
				// Stored before getData runs, because getData reads this field to refresh the
				// adapter.
				fg.jsonObject_HM = jsonObject_HM;
				fg.getData(true);
				Log.i("logout", "请求成功" + jsonObject_HM);
			}

			// 访问失败
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// 获取主页面数据(成功与否都吐给主页面)
				fg.getData(false);
				Log.i("logi", "请求失败" + errorResponse);
			}
		});
	}
}
