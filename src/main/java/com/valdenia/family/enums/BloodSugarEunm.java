/*
 * Converts blood sugar measuring states, 1 for 空腹 and 2 for 饭后, between numeric code and display
 * text in both directions.
 */
package com.valdenia.family.enums;

/** Blood sugar measuring state; the index is the uploaded conditions code. */
public enum BloodSugarEunm {
	BloodSugar_1(1, "空腹"),
	BloodSugar_2(2, "饭后");

	private final int index;
	private final String value;

	private BloodSugarEunm(int index, String value) {
		this.index = index;
		this.value = value;
	}

	/** The text of a code, or null for an unknown code. */
	public static String getValue(int index) {
		for (BloodSugarEunm e : values()) {
			if (e.index == index) {
				return e.value;
			}
		}
		return null;
	}

	/** The code of a text, or 0 for an unknown text. */
	public static int getIndex(String value) {
		// The constant's own text is the receiver of equals, so a null argument gives 0 rather
		// than an exception.
		for (BloodSugarEunm e : values()) {
			if (e.value.equals(value)) {
				return e.index;
			}
		}
		return 0;
	}
}
