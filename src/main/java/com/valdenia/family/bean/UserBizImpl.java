/*
 * Keeps the OnLoginLisenter passed to the constructor as its only state.
 */
package com.valdenia.family.bean;

import com.valdenia.family.lisenter.OnLoginLisenter;

/**
 * 用户业务，结果通过 OnLoginLisenter 回调
 */
public class UserBizImpl implements UserBiz {
	private OnLoginLisenter onLoginLisenter;

	public UserBizImpl(OnLoginLisenter onLoginLisenter) {
		this.onLoginLisenter = onLoginLisenter;
	}
}
