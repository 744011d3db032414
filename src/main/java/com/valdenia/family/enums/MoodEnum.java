/*
 * Converts the five mood codes and their texts in both directions.
 */
package com.valdenia.family.enums;

/** Moods; the index is the stored and uploaded mood code (0 悲伤 .. 4 兴奋, as ChartColorUtil reads it). */
public enum MoodEnum {
	/**
	 * Codes run opposite to declaration order: MOOD_1 has ordinal 0 but code 4. Always use the
	 * stored index when reading or writing a mood, never ordinal().
	 */
	MOOD_1(4, "兴奋"),
	MOOD_2(3, "放松"),
	MOOD_3(2, "一般"),
	MOOD_4(1, "紧张"),
	MOOD_5(0, "悲伤");

	private final int index;
	private final String value;

	private MoodEnum(int index, String value) {
		this.index = index;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The text of a code, or null for an unknown code. */
	public static String getValue(int index) {
		for (MoodEnum e : values()) {
			if (e.index == index) {
				return e.value;
			}
		}
		return null;
	}

	/** The code of a text, or 0 for an unknown text. */
	public static int getIndex(String value) {
		for (MoodEnum e : values()) {
			if (e.value.equals(value)) {
				return e.index;
			}
		}
		return 0;
	}
}
