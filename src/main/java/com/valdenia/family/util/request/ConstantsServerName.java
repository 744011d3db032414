package com.valdenia.family.util.request;

public class ConstantsServerName {
    /**
     * Instance field, not static, so reading it needs an object.
     */
    public final String SERVERNAME = "203.0.113.10";
}
