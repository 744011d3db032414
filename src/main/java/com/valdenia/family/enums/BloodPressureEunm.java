/*
 * Converts blood pressure measuring states between their numeric codes 1 to 3 and their display
 * texts, in both directions.
 */
package com.valdenia.family.enums;

/** Blood pressure measuring state; the index is the uploaded conditions code. */
public enum BloodPressureEunm {
	BloodPressure_1(1, "静息"),
	BloodPressure_2(2, "运动后"),
	BloodPressure_3(3, "服药后");

	private final int index;
	private final String value;

	private BloodPressureEunm(int index, String value) {
		this.index = index;
		this.value = value;
	}

	/**
	 * Instance form of the text lookup, for when the constant itself is at hand.
	 */
	public String getValue() {
		return value;
	}

	/** The text of a code, or null for an unknown code. */
	public static String getValue(int index) {
		for (BloodPressureEunm e : values()) {
			if (e.index == index) {
				return e.value;
			}
		}
		return null;
	}

	/** The code of a text, or 0 for an unknown text. */
	public static int getIndex(String value) {
		// equals is called on the constant's own text, so a null argument just yields 0.
		for (BloodPressureEunm e : values()) {
			if (e.value.equals(value)) {
				return e.index;
			}
		}
		return 0;
	}
}
