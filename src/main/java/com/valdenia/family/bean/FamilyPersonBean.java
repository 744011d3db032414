/*
 * Holds one local family-member row in which every field except gender is a string. Numbers such
 * as height and the status codes therefore arrive and leave as text and are never parsed here.
 * Being Serializable, a member can be handed between screens whole.
 */
package com.valdenia.family.bean;

import java.io.Serializable;

/**
 * 本地家庭成员（表 familylist）；userStatus 是服务器的 status（1 可登录，2 代建成员）。
 */
public class FamilyPersonBean implements Serializable {

	/**
	 * A string, so owner checks compare text rather than a boolean.
	 */
	private String isOwner;
	private String userId;
	private String nickName;
	/**
	 * Links the member to a FamilyBean by that bean's id, compared as text.
	 */
	private String familyId;
	private String headImg;
	private String height;
	/**
	 * Separate from status below; the two are stored and returned independently, and neither is
	 * derived from the other.
	 */
	private String userStatus;
	private String createBy;
	private String birthday;
	private String userList;
	private String status;
	private String createDate;
	private String updateDate;
	/**
	 * The only non-string field; it is 0 when never set.
	 */
	private int gender;

	public String getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUserList() {
		return userList;
	}

	public void setUserList(String userList) {
		this.userList = userList;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
