/*
 * Carries one sleep reading in upload shape, with every field a string, including conditions,
 * which FamilyNumber.IndexObject holds as an int.
 */
package com.valdenia.family.bean;

/** A sleep reading as uploaded (field names are the JSON keys). */
public class SleepsBeans {
	private String userId;
	private String createDate;
	/**
	 * Plain text; this class neither checks the format nor checks that the wake time follows the
	 * start time.
	 */
	private String startTime;
	private String wakeTime;
	private String conditions;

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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getWakeTime() {
		return wakeTime;
	}

	public void setWakeTime(String wakeTime) {
		this.wakeTime = wakeTime;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
}
