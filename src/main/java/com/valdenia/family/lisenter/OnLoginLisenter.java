/*
 * Callback that receives whether a login attempt succeeded.
 */
package com.valdenia.family.lisenter;

/**
 * 登录结果回调
 */
public interface OnLoginLisenter {
	void loginStatus(boolean isSuccess);
}
