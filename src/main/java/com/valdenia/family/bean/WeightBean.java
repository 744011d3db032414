/*
 * Adds BMI and body-fat strings to ChartBean; the accessors are named getBMI and setBMI, not
 * getBmi.
 */
package com.valdenia.family.bean;

/** A weight row: weight in data (from ChartBean), BMI and body fat. */
public class WeightBean extends ChartBean {
	private String bmi;
	private String bodyfat;

	public String getBMI() {
		return bmi;
	}

	public void setBMI(String bmi) {
		this.bmi = bmi;
	}

	public String getBodyfat() {
		return bodyfat;
	}

	public void setBodyfat(String bodyfat) {
		this.bodyfat = bodyfat;
	}
}
