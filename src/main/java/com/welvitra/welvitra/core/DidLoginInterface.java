/*
 * Callback contract for login and logout outcomes; the failure methods take a state code matching
 * the constants below.
 */
package com.welvitra.welvitra.core;

public interface DidLoginInterface {
	
	int SUC = 2;
	int NAMEORPWDERROR = 1;
	int NETERROR = 0;

	
	/**
	 * 登录状态：0网络出错，1用户名密码错误，2成功
	 * @param loginState
	 */
	public void loginFaild(int loginState);
	
	public void loginSuc();
	
	public void logoutFaild(int loginState);
	
	public void logoutSuc();
}
