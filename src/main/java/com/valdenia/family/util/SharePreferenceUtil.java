/*
 * Wraps SharedPreferences for the user's profile and login state. Instance methods use one file
 * chosen by name in the constructor. Each setter commits at once through a single editor kept for
 * the object's life. Getters fall back to an empty string, to gender 1, or to first-login true
 * when a key is absent. The static helpers ignore that file and work on the file named "user".
 */
package com.valdenia.family.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    /**
     * Shared by every setter. Since each setter commits immediately, nothing is batched, and each
     * call writes synchronously before returning.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    public SharePreferenceUtil(Context context, String xmlFileName) {
        sp = context.getSharedPreferences(xmlFileName, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Removes only the isFirst key, so getIsFristLogin returns true again while every other stored
     * value stays.
     */
    public void clearALlData() {
        editor.remove("isFirst");
        editor.commit();
    }

    public void setUserName(String username) {
        editor.putString("username", username);
        editor.commit();
    }

    public String getUserName() {
        return sp.getString("username", "");
    }

    /**
     * The argument is stored under the authenticationCode key, which getAuthenticationCode reads.
     */
    public void setAuthenticationCode(String username) {
        editor.putString("authenticationCode", username);
        editor.commit();
    }

    public String getAuthenticationCode() {
        return sp.getString("authenticationCode", "");
    }

    public void setGender(int gender) {
        editor.putInt("gender", gender);
        editor.commit();
    }

    public int getGender() {
        return sp.getInt("gender", 1);
    }

    public void setUserPhone(String userPhone) {
        editor.putString("userPhone", userPhone);
        editor.commit();
    }

    public String getUserPhone() {
        return sp.getString("userPhone", "");
    }

    public String getIgnoreVersion() {
        return sp.getString("ignoreVersion", "");
    }

    public void setIgnoreVersion(String igronreVersion) {
        editor.putString("ignoreVersion", igronreVersion);
        editor.commit();
    }

    public void setVersionInfo(String version) {
        editor.putString("version", version);
        editor.commit();
    }

    public String getVersionInfo() {
        return sp.getString("version", "");
    }

    /**
     * Stored as a primitive boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setIsFristLogin(Boolean isFirst) {
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    /**
     * Returns true until setIsFristLogin(false) is called, and again after clearALlData.
     */
    public Boolean getIsFristLogin() {
        return sp.getBoolean("isFirst", true);
    }

    public String getFamilyId() {
        return sp.getString("familyId", "");
    }

    public void setFamilyId(String familyId) {
        editor.putString("familyId", familyId);
        editor.commit();
    }

    public void setUserId(String userId) {
        editor.putString("userId", userId);
        editor.commit();
    }

    public String getUserId() {
        return sp.getString("userId", "");
    }

    /**
     * Both this setter and getHeadImgUrl use the key headImgCode.
     */
    public void setHeadImgUrl(String headImgCode) {
        editor.putString("headImgCode", headImgCode);
        editor.commit();
    }

    public String getHeadImgUrl() {
        return sp.getString("headImgCode", "");
    }

    public void setBirthday(String birthday) {
        editor.putString("birthday", birthday);
        editor.commit();
    }

    public String getBirthday() {
        return sp.getString("birthday", "");
    }

    public void setHeight(String height) {
        editor.putString("height", height);
        editor.commit();
    }

    public String getHeight() {
        return sp.getString("height", "");
    }

    /**
     * 保存布尔值
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static void setBoolean(Context ctx, String key, boolean value) {
        // Opens the "user" file on every call. That file is separate from the instance's file
        // unless the constructor was given "user".
        SharedPreferences sp = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 获取布尔值
     *
     * @param ctx
     * @param key
     * @param defaultValue 没有此值时返回的值
     */
    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 获取String值
     *
     * @param ctx
     * @param key
     * @param defaultValue 没有此值时返回的值
     */
    public static String getString(Context ctx, String key, String defaultValue) {
        // Returns defaultValue only when the key is missing from the "user" file.
        SharedPreferences sp = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * 保存String值
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static void setString(Context ctx, String key, String value) {
        SharedPreferences sp = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * 清空user文件中的所有数据
     *
     * @param ctx
     */
    public static void clearOtherSpUtil(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Drops every key in the "user" file, not only those written through these helpers.
        sp.edit().clear().commit();
    }
}
