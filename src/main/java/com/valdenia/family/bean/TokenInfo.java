/*
 * Public fields with no accessors, so readers use the fields directly.
 */
package com.valdenia.family.bean;

/**
 * 阿里云 OSS 临时授权（STS）信息，Gson 按字段名解析
 */
public class TokenInfo {
	public String accessKeyId;
	public String accessKeySecret;
	public String securityToken;
	public String expiration;// 过期时间（GMT）
}
