/*
 * Carries one mood reading in upload shape; every field is a string, mood included, though
 * FamilyNumber.IndexObject holds mood as an int.
 */
package com.valdenia.family.bean;

/** A mood reading as uploaded (field names are the JSON keys). */
public class MoodBean {
	private String userId;
	private String mood;
	private String createDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
