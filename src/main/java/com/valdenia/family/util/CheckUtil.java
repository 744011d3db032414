/*
 * Tests strings for being all digits and for being an 11-digit account number that starts with 1.
 */
package com.valdenia.family.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {
    public static boolean isMath(String math) {
        Pattern p = Pattern.compile("^\\d+$");
        Matcher m = p.matcher(math);
        boolean flag = m.matches();
        return flag;
    }

    /**
     * Returns false only for exactly 11 digits starting with 1, such as "12345678901". Every other
     * input, including the empty string, returns true.
     */
    public static boolean checkAccount(String account) {
        boolean flag = true;
        Pattern p1 = Pattern.compile("^\\d+$");
        Matcher m1 = p1.matcher(account);
        if (m1.matches()) {
            if (account.length() == 11) {
                String string = account.substring(0, 1);
                if (string.equals("1")) {
                    flag = false;
                }
            }
        }

        return flag;
    }
}
