/*
 * Family returned by the server: id, name, code and dates as strings, plus the raw member array,
 * through getters only.
 */
package com.valdenia.family.bean;

import com.google.gson.JsonArray;

/**
 * 创建或加入家庭时服务器返回的家庭；familymembersList 保留为 JSON 数组，由调用方再解析。
 */
public class BaseFamilyBean {

	private String id;
	private String familyName;
	private String familyCode;
	private String createDate;
	private String updateDate;
	/**
	 * A Gson JsonArray, left for the caller to turn into members.
	 */
	private JsonArray familymembersList;

	public String getId() {
		return id;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getFamilyCode() {
		return familyCode;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public JsonArray getFamilymembersList() {
		return familymembersList;
	}
}
