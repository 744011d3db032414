/*
 * Holds one allergy of a user; being Serializable, it can travel in Intent extras and inside other
 * Serializable beans.
 */
package com.valdenia.family.bean;

import java.io.Serializable;

/**
 * 个人过敏史：type 1 目录中的过敏(allergyId) 2 手动填写(allergyName)
 */
public class AllergyBean implements Serializable {
	private int type;
	/**
	 * Set for catalogued allergies.
	 */
	private String allergyId;
	/**
	 * Typed-in name; AllergyAdapter shows this field.
	 */
	private String allergyName;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAllergyId() {
		return allergyId;
	}

	public void setAllergyId(String allergyId) {
		this.allergyId = allergyId;
	}

	public String getAllergyName() {
		return allergyName;
	}

	public void setAllergyName(String allergyName) {
		this.allergyName = allergyName;
	}

}
