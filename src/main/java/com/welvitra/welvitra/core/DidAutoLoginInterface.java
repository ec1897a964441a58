/*
 * Callback contract with one method, invoked when an automatic login succeeds.
 */
package com.welvitra.welvitra.core;

public interface DidAutoLoginInterface {
	public void loginSuc();
}
