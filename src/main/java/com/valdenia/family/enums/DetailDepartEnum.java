/*
 * Converts visit type codes 1 to 6 and their labels in both directions by linear scans of
 * values().
 */
package com.valdenia.family.enums;

/**
 * 就诊类型：1 门诊，2 住院，3 常规体检，4 疫苗接种，5 复诊，6 其它
 */
public enum DetailDepartEnum {
    OUTPATIENT(1, "门诊"),
    INPATIENT(2, "住院"),
    CHECKUP(3, "常规体检"),
    VACCINATION(4, "疫苗接种"),
    REVISIT(5, "复诊"),
    OTHER(6, "其它");

    private final int index;
    private final String value;

    DetailDepartEnum(int index, String value) {
        this.index = index;
        this.value = value;
    }

    /** The label of a type code, or "" for a code that is not one of them (0 = not chosen). */
    public static String getValue(int index) {
        for (DetailDepartEnum e : values()) {
            if (e.index == index) {
                return e.value;
            }
        }
        return "";
    }

    /** The code of a label, or 0 when the text is not one of the labels. */
    public static int getIndex(String value) {
        for (DetailDepartEnum e : values()) {
            if (e.value.equals(value)) {
                return e.index;
            }
        }
        return 0;
    }
}
