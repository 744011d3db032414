/*
 * Builds the three request values: token is the Base64 form of DataUtil.md5 over the current
 * millisecond time, a salt, the URL and the stored authentication code, joined by colons; para
 * repeats that same time and index holds the stored user id.
 */
package com.valdenia.family.token;

import android.content.Context;
import android.util.Base64;

import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Token {

    public static Map<String, String> generateToken(Context context, String url) {
        SharePreferenceUtil spu = new SharePreferenceUtil(context, "");
        Map<String, String> tokens = new HashMap<>();
        String salt = "YOUR_TOKEN_SALT";
        String authcode = spu.getAuthenticationCode();
        // One Date feeds both the hashed string and para, so the two times match.
        Date date = new Date();
        String str = String.valueOf(date.getTime()) + ":" + salt + ":" + url + ":" + authcode;
        String toeken = DataUtil.md5(str);
        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
        String toeknBase64 = Base64.encodeToString(toeken.getBytes(), Base64.NO_WRAP);
        tokens.put("token", toeknBase64);

        tokens.put("para", date.getTime() + "");
        tokens.put("index", new SharePreferenceUtil(context, "").getUserId());
        return tokens;

    }


}
