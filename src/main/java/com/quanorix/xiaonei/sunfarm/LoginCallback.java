/*
 * Declares one callback, login, with no arguments and no result.
 */
package com.quanorix.xiaonei.sunfarm;

public interface LoginCallback {
	
	/**
	 * 登录的回调
	 */
	void login();
}
