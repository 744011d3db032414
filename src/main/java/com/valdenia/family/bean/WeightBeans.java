/*
 * Carries one weight reading in upload shape. Weight, body fat and BMI are all strings, so nothing
 * here computes BMI from weight or checks the values.
 */
package com.valdenia.family.bean;

/** A weight reading as uploaded. */
public class WeightBeans {
	private String userId;
	private String weight;
	private String bodyfat;
	private String bmi;
	/**
	 * Text as given; this class does not check its format.
	 */
	private String createDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBodyfat() {
		return bodyfat;
	}

	public void setBodyfat(String bodyfat) {
		this.bodyfat = bodyfat;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
