/*
 * Getter only, so url is filled by something writing the field.
 */
package com.valdenia.family.bean;

/**
 * @className:UrlInfo
 * @description:预约报告的分享链接
 */
public class UrlInfo {
	private String url;

	public String getUrl() {
		return url;
	}
}
