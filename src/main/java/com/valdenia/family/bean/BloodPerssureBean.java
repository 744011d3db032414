/*
 * Adds high and low pressure, pulse and condition, all as text, to a BaseBean row.
 */
package com.valdenia.family.bean;

/** A blood pressure row. */
public class BloodPerssureBean extends BaseBean {
	/**
	 * Strings, so any numeric check or conversion is left to the code that reads them.
	 */
	private String highPressure;
	private String lowPressure;
	private String pulse;
	private String condition;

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

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
