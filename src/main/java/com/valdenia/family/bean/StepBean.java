/*
 * Carries one steps reading for upload; steps is an int here, unlike the double used in
 * FamilyNumber.IndexObject, so it cannot hold a fractional count.
 */
package com.valdenia.family.bean;

/** A steps reading as uploaded (field names are the JSON keys). */
public class StepBean {
	private String userId;
	private String createDate;
	private int steps;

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

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
