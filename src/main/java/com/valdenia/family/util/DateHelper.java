/*
 * Formats a Calendar's time with a caller-supplied pattern, using one shared SimpleDateFormat.
 */
package com.valdenia.family.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateHelper {
    private static SimpleDateFormat sdf = new SimpleDateFormat();

    /**
     * 按指定格式格式化日历时间
     */
    public static String getFormatDateTime(Calendar calendar, String pattern) {
        // The pattern is reapplied on each call because the shared formatter keeps the last one
        // set.
        sdf.applyPattern(pattern);
        return sdf.format(calendar.getTime());
    }
}
