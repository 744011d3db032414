/*
 * Sets the push service's alias to the given user id and its tags to a one-element set holding
 * that id; a null or empty id makes the tag set empty.
 */
package com.valdenia.family.jpush;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送的标签与别名（用户id；空串表示清除）。
 */
public class JpushUtil {
    private final Context context;

    public JpushUtil(Context context) {
        this.context = context;
    }

    public void setTag(String userId) {
        JPushInterface.setTags(context, TextUtils.isEmpty(userId) ? Collections.<String>emptySet() : Collections.singleton(userId));
    }

    public void setAlias(String userId) {
        JPushInterface.setAlias(context, userId);
    }
}
