/*
 * Converts the five sleep quality codes, from 1 (很差) up to 5 (很好), and their texts in both
 * directions by scanning values().
 */
package com.valdenia.family.enums;

/** Sleep quality; the index is the uploaded conditions code. */
public enum SleepEunm {
	Sleep_1(1, "很差"),
	Sleep_2(2, "较差"),
	Sleep_3(3, "一般"),
	Sleep_4(4, "良好"),
	Sleep_5(5, "很好");

	private final int index;
	private final String value;

	private SleepEunm(int index, String value) {
		this.index = index;
		this.value = value;
	}

	/** The text of a code, or null for an unknown code. */
	public static String getValue(int index) {
		for (SleepEunm e : values()) {
			if (e.index == index) {
				return e.value;
			}
		}
		return null;
	}

	/** The code of a text, or 0 for an unknown text. */
	public static int getIndex(String value) {
		// Texts must match exactly with equals, so 一般 gives 3, while a null or untrimmed text
		// gives 0.
		for (SleepEunm e : values()) {
			if (e.value.equals(value)) {
				return e.index;
			}
		}
		return 0;
	}
}
