/*
 * Wraps one shared Gson for converting between objects and JSON, and adds MD5 hashing and small
 * string checks for user input.
 */
package com.valdenia.family.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.security.MessageDigest;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * JSON转换（整数为Long，小数为Double）、摘要和字符串检查。
 */
public class DataUtil {

    /**
     * Untyped JSON numbers become Long when whole and Double otherwise, so {"n":3} yields 3L
     * instead of Gson's usual 3.0.
     */
    private static final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static String objectToJSON(Object o) {
        return gson.toJson(o);
    }

    /**
     * Always parses to a Map. T is an unchecked cast, so assigning the result to a non-Map type
     * fails with a ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonToObject(String json) {
        return (T) gson.fromJson(json, Map.class);
    }

    public static <T> T jsonToObject(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Writes each byte as two lowercase hex digits, so the 16-byte digest gives 32
            // characters.
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 32位小写十六进制MD5（密码）。 */
    public static String md5_32(String s) {
        return md5(s);
    }

    /** 是否是数字（可带小数）。 */
    public static boolean isMath(String s) {
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }

    /** 去掉滚轮拼出的数字前多余的0，如"070.5"为"70.5"。 */
    public static String clearMath(String s) {
        // The lookahead keeps the last digit: "007" becomes "7" and "000" becomes "0", while "0.5"
        // stays as it is.
        return s.replaceFirst("^0+(?=\\d)", "");
    }

    public static boolean isContainsChinese(String s) {
        return s != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(s).find();
    }
}
