/*
 * Converts the six health indicator kinds, codes 1 to 6, between numeric code and display text,
 * with instance getters and static lookups.
 */
package com.valdenia.family.enums;

/** Health indicator kinds; the index is the record type code of the local tables (Model). */
public enum ChartTypeEnum {
	BLOOD_SUGAR(1, "血糖"),
	BLOOD_PRESSURE(2, "血压"),
	STEP(3, "计步"),
	WEIGHT(4, "体重"),
	MOOD(5, "心情"),
	SLEEP(6, "睡眠");

	private final int index;
	private final String value;

	private ChartTypeEnum(int index, String value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public String getValue() {
		return value;
	}

	/** The text of a code, or null for an unknown code. */
	public static String getValue(int index) {
		for (ChartTypeEnum e : values()) {
			if (e.index == index) {
				return e.value;
			}
		}
		return null;
	}

	/** The code of a text, or 0 for an unknown text. */
	public static int getIndex(String value) {
		for (ChartTypeEnum e : values()) {
			if (e.value.equals(value)) {
				return e.index;
			}
		}
		return 0;
	}
}
