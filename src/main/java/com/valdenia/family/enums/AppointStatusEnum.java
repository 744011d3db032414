/*
 * Maps appointment status codes 1 to 3 to their display labels.
 */
package com.valdenia.family.enums;

/**
 * 预约状态：1 已预约，2 已过期，3 完成
 */
public enum AppointStatusEnum {
    APPOINTED(1, "已预约"),
    OVERDUE(2, "已过期"),
    FINISHED(3, "完成");

    private final int index;
    private final String value;

    AppointStatusEnum(int index, String value) {
        this.index = index;
        this.value = value;
    }

    /** The label of a status code, or "" for a code that is not one of them. */
    public static String getValue(int index) {
        for (AppointStatusEnum e : values()) {
            if (e.index == index) {
                return e.value;
            }
        }
        return "";
    }
}
