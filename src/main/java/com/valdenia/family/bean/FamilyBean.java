/*
 * Holds one family row as plain strings, ids and dates included, so nothing here is parsed or
 * checked and each value is exactly what its setter received. Being Serializable, a whole row can
 * be passed between screens or stored as one object.
 */
package com.valdenia.family.bean;

import java.io.Serializable;

/**
 * 本地家庭（表 family）。
 */
public class FamilyBean implements Serializable {

	/**
	 * A String, not a number, so ids must be compared with equals rather than ==.
	 */
	private String id;
	private String familyName;
	private String familyCode;
	private String status;
	private String userId;
	private String createDate;
	private String updateDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getFamilyCode() {
		return familyCode;
	}

	public void setFamilyCode(String familyCode) {
		this.familyCode = familyCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}
