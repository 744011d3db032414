/*
 * Links one user to one family-history entry, with userId and familymedicalId held as strings that
 * must be compared with equals. Being Serializable, the link can be passed whole.
 */
package com.valdenia.family.bean;

import java.io.Serializable;

/**
 * 个人家族病史：type 1 目录中的疾病(familymedicalId) 2 手动填写(familymedicalname)
 */
public class UserMapFamilyBean implements Serializable {
	private String userId;
	/**
	 * Starts at 0, which matches neither code, until setType runs.
	 */
	private int type;
	private String familymedicalId;
	private String familymedicalname;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFamilymedicalId() {
		return familymedicalId;
	}

	public void setFamilymedicalId(String familymedicalId) {
		this.familymedicalId = familymedicalId;
	}

	public String getFamilymedicalname() {
		return familymedicalname;
	}

	public void setFamilymedicalname(String familymedicalname) {
		this.familymedicalname = familymedicalname;
	}

}
