/*
 * Keeps app-wide login state for two kinds of account in static fields. Creator logins go to one
 * login service and photographer logins to another, each through an AsyncHttpClient shared from
 * MyApp. Results reach callers through DidLoginInterface callbacks from the response handlers. On
 * success the credentials are stored in the "CREATER_DFIC" preferences, which autoLoginForCreater
 * reads on a later start to log in again. createrUserType and cameraUserType hold NEWS, CREATER,
 * CAMERA or NONEBODY and are exposed through the getters.
 */
package com.welvitra.welvitra.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvitra.MyApp;
import com.welvitra.common.Common1;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginInstance {

	/**
	 * 用户信息类型标志
	 */
	public static final int NEWS = 10;
	public static final int CREATER = 11;
	public static final int CAMERA = 12;
	public static final int NONEBODY = 13;

	/**
	 * Both types start as NONEBODY and change only after a login result.
	 */
	private static int createrUserType = NONEBODY;
	private static int cameraUserType = NONEBODY;

	static  UserLoginInstance single = new UserLoginInstance();

	/**
	 * 自动登陆：创作者
	 * 
	 * @param ctx 上下文对象
	 * @param didLogin 自动登陆回调接口
	 */
	public static void autoLoginForCreater(Context ctx, final DidAutoLoginInterface didLogin) {
		SharedPreferences sp = ctx.getSharedPreferences("CREATER_DFIC", Context.MODE_PRIVATE);
		// "0" marks a missing value. Because logout_creater removes only the password, auto-login
		// is skipped after a logout.
		String userName = sp.getString("ACCOUNT_CREATER", "0");
		String passWord = sp.getString("PWD_CREATER", "0");
		if (!userName.equals("0") && !passWord.equals("0")) {
			List<String> infoList = new ArrayList<String>();
			infoList.add(userName);
			infoList.add(passWord);
			// Only success is passed on to the caller; failure and logout results are dropped.
			createrUserLogin(infoList, ctx, new DidLoginInterface() { //登陆

				@Override
				public void logoutSuc() { }

				@Override
				public void logoutFaild(int code) { }

				@Override
				public void loginSuc() {
					didLogin.loginSuc();
				}

				@Override
				public void loginFaild(int code) { }
			});
		}
	}

	/**
	 * 登陆：创作者
	 * 
	 * @param userInfoList 用户名、密码的List
	 * @param ctx 上下文对象
	 * @param didLogin 登陆回调接口
	 */
	public static void createrUserLogin(final List<String> userInfoList, final Context ctx, final DidLoginInterface didLogin) {
		final String username = userInfoList.get(0);
		final String password = userInfoList.get(1);
		AsyncHttpClient myHttpClient = MyApp.myHttpClient;
		RequestParams params = new RequestParams();
		params.add("username", username);
		params.add("password", password);
		// Form parameters are encoded as GBK.
		params.setContentEncoding("GBK");
		myHttpClient.post("http://app.picservice.example:6062/user/login", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString, Throwable throwable) {
				System.out.println("网络连接错误");
				if (didLogin != null) {
					didLogin.loginFaild(DidLoginInterface.NETERROR);
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				try {
					JSONObject jo = new JSONObject(responseString);
					System.out.println(jo);
					String userId = jo.getString("userId"); //登陆信息
					// An empty or "null" userId means login failed. A response without userId
					// throws JSONException and takes the same path through the catch.
					if (userId == null || userId.equals("") || userId.equals("null")) { //登陆失败
						accoutErrorOrQuitSuc(ctx, username, password, didLogin); //用户名或密码错误
					} else { //登陆成功
						Common1.isLoginForCreater = true;
						String clientType = jo.getString("clientType"); //判断用户类型

						// A clientType starting with "ad" makes the account CREATER; any other
						// value gives NEWS. Both are saved under the creator keys.
						if (clientType != null && clientType.startsWith("ad")) { 
							if (clientType.startsWith("ad")) {
								createrUserType = CREATER;
								saveUserInfo(userInfoList.get(0), userInfoList.get(1), CREATER, ctx); //存入偏好设置
							}
						} else {
							createrUserType = NEWS;
							saveUserInfo(userInfoList.get(0), userInfoList.get(1), NEWS, ctx); //存入偏好设置
						}
						if (didLogin != null) { //用户类型设置后回调
							didLogin.loginSuc();
						}
					}
					
				} catch (JSONException e) {
					System.out.println("用户名或密码错误");
					accoutErrorOrQuitSuc(ctx, username, password, didLogin);
				}
			}});
	}

	/**
	 * 验证用户信息错误或退出成功的处理
	 * 
	 * @param ctx
	 * @param username 用户名：用户名为-时是退出
	 * @param password 密码：密码为-时是退出
	 * @param didLogin 回调接口（用来告诉用户操作是否结束）
	 */
	private static void accoutErrorOrQuitSuc(Context ctx, String username, String password, DidLoginInterface didLogin) {
		// A username and password of "-" and "-" mark a logout request, so this outcome is
		// reported as logoutSuc instead of a login error.
		if (username.equals("-") && password.equals("-")) { //退出成功
			System.out.println("退出成功");
			if (didLogin != null) {
				didLogin.logoutSuc();
				createrUserType = NONEBODY;
			}
			
		} else { //用户名或密码错误
			if (didLogin != null) {
				didLogin.loginFaild(DidLoginInterface.NAMEORPWDERROR);
			}
		}
	}

	/**
	 * 退出：创作者
	 * 
	 * @param ctx
	 * @param dli 登陆（退出）回调接口
	 */
	public static void logout_creater(final Context ctx, DidLoginInterface dli) {
		// Logout is local only; no request is sent, and the stored account name is kept.
		dli.logoutSuc();
		createrUserType = NONEBODY;
		Common1.isLoginForCreater = false;
		// 清除保存的密码，下次启动不再自动登录
		ctx.getSharedPreferences("CREATER_DFIC", Context.MODE_PRIVATE).edit().remove("PWD_CREATER").apply();
	}

	/**
	 * 登陆：摄影家
	 * 
	 * @param userInfoList 用户名、密码的List
	 * @param ctx 上下文对象
	 * @param didLogin 登陆回调接口
	 */
	public static void cameraUserLogin(final List<String> userInfoList, final Context ctx, final DidLoginInterface didLogin) {
		AsyncHttpClient myHttpClientCamera = MyApp.myHttpClientCamera;
		RequestParams params = new RequestParams();
		params.add("username", userInfoList.get(0)); 
		params.add("password", userInfoList.get(1));
		params.setContentEncoding("GBK");
		myHttpClientCamera.post("http://app.picservice.example:6061/user/login", params,  new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
				try {
					// A non-empty "error" field means the credentials were rejected.
					if (response.getString("error").length() != 0) {
						didLogin.loginFaild(DidLoginInterface.NAMEORPWDERROR);
					} else {
						didLogin.loginSuc();
						cameraUserType = CAMERA;
						// The display name comes from the response's "grapherNameEn" field.
						MyApp.instance.userName = response.getString("grapherNameEn");
						saveUserInfo(userInfoList.get(0), userInfoList.get(1), CAMERA, ctx);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads report NETERROR, so JSON and plain-text error bodies end
				// the same way.
				didLogin.loginFaild(DidLoginInterface.NETERROR);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				didLogin.loginFaild(DidLoginInterface.NETERROR);
			}
		});
	}

	/**
	 * 存入偏好设置
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @param userType 用户类型（创作者、摄影家）
	 * @param ctx 上下文对象
	 */
	private static void saveUserInfo(final String username, final String password, int userType, final Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("CREATER_DFIC", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Creator and news accounts share one key pair and photographer accounts use another, so
		// each kind can be saved without overwriting the other. Any other type writes nothing.
		if (userType == CREATER || userType == NEWS) {
			editor.putString("ACCOUNT_CREATER", username);
			editor.putString("PWD_CREATER", password);
			editor.apply();
		} else if (userType == CAMERA) {
			editor.putString("UserName", username);
			editor.putString("PassWord", password);		
			editor.apply();
		}
	}

	/**
	 * 获取用户类型（创作者）
	 * 
	 * @return 用户类型
	 */
	public static int getCreaterUserType() {
		return createrUserType;
	}

	/**
	 * 获取用户类型（摄影家）
	 * 
	 * @return 用户类型
	 */
	public static int getCameraUserType() {
		return cameraUserType;
	}

	/**
	 * Changes only the photographer type; the creator type is left as it is.
	 */
	public static void setUserType(int type) {
		cameraUserType = type;
	}
}
