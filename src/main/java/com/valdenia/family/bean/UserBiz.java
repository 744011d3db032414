package com.valdenia.family.bean;

/**
 * 用户业务接口
 */
public interface UserBiz {
}
