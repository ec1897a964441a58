/*
 * Logs a creator account in or out against the server through the shared async HTTP client and
 * reports the outcome to a DQCallBack as an int code. loginRequest posts the username and
 * password; a usable userId in the JSON reply counts as success, which stores the credentials in
 * shared preferences and sets Common1.isLoginForCreater. Logout reuses the same request with the
 * placeholder pair "-"/"-", and accoutErrorOrQuitSuc tells a logout apart from a bad login by that
 * pair.
 */
package com.welvitra.welvitra.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvitra.MyApp;
import com.welvitra.common.Common1;
import com.welvitra.common.DQView.DQCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreaterLogin_data {

	private boolean mExitSign;
	private String url = "http://app.photo-archive.example:6062/user/login";
	
	/**
	 * Expects the username at index 0 and the password at index 1 of userInfoList; the reply
	 * arrives later on the handler, so callers learn the result only through the delegate.
	 */
	public void loginRequest(final List<String> userInfoList, final Context context, final DQCallBack delegate) {
		System.out.println("开始登录。。。");
		final String username = userInfoList.get(0);
		final String pwd = userInfoList.get(1);
		AsyncHttpClient myHttpClient = MyApp.myHttpClient;
		RequestParams params = new RequestParams();
		params.add("username", username);
		params.add("password", pwd);
		params.setContentEncoding("GBK");
		myHttpClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					System.out.println(json);
					String userId = json.getString("userId");
					// Empty strings and the literal text "null" count as no user, so a reply such
					// as {"userId":"null"} takes the error path.
					if (userId != null && !userId.equals("") && !userId.equals("null")) {
						if (delegate != null){
							//成功
							delegate.callBack(0);
						}
						// The delegate has already received code 0 by this point, so its callback
						// runs before the credentials are stored and the login flag is set.
						SharedPreferences sp = context.getSharedPreferences("CREATER_DFIC", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("ACCOUNT_CREATER", username);
						editor.putString("PWD_CREATER", pwd);
						editor.commit();
						Common1.isLoginForCreater = true;
						
					 } else {
						 accoutErrorOrQuitSuc(context, username, pwd, delegate);
					 }
				} catch (JSONException e) {
					System.out.println("用户名或密码错误");
					accoutErrorOrQuitSuc(context, username, pwd, delegate);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println("网络连接错误");
				if (delegate != null){
					// 网络有问题
					delegate.callBack(2);
				}
			}
		});
	}
	
	private void accoutErrorOrQuitSuc(Context context, String userName, String pwd, DQCallBack delegate) {
		if (userName.equals("-") && pwd.equals("-")) {// 正确退出
			System.out.println("退出成功");
			if (delegate != null){
				// 正确退出
				delegate.callBack(3);
			}
			Common1.isLoginForCreater = false;
		} else {// 账号登录错误
			System.out.println("用户名或密码错误" + "username=" + userName);
			if (delegate != null){
				// 用户名或密码错误
				delegate.callBack(1);
			}
		}
	}
	
	/**
	 * 退出登录
	 * @param context
	 * @param delegate
	 */
	public void logout_creater (Context context, DQCallBack delegate) {
		List<String> logout_err = new ArrayList<>();
		logout_err.add("-");
		logout_err.add("-");
		loginRequest(logout_err, context, delegate);
	}
}
