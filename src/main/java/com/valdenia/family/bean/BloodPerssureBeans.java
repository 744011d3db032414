/*
 * Flat blood pressure reading for upload, carrying its own userId and createDate instead of
 * extending BaseBean.
 */
package com.valdenia.family.bean;

/** A blood pressure reading as uploaded (field names are the JSON keys). */
public class BloodPerssureBeans {
	private String userId;
	private String highPressure;
	private String lowPressure;
	private String pulse;
	/**
	 * Named conditions, plural, unlike condition in BloodPerssureBean, so the two beans do not
	 * match field for field.
	 */
	private String conditions;
	/**
	 * Camel case, unlike create_date in BaseBean.
	 */
	private String createDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHighPressure() {
		return highPressure;
	}

	public void setHighPressure(String highPressure) {
		this.highPressure = highPressure;
	}

	public String getLowPressure() {
		return lowPressure;
	}

	public void setLowPressure(String lowPressure) {
		this.lowPressure = lowPressure;
	}

	public String getPulse() {
		return pulse;
	}

	public void setPulse(String pulse) {
		this.pulse = pulse;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
