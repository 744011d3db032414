/*
 * Adds a blood sugar value and its condition, both as text, to a BaseBean row.
 */
package com.valdenia.family.bean;

/** A blood sugar row. */
public class BloodSugarsBean extends BaseBean {
	private String value;
	private String condition;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
