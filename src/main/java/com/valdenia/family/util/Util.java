/*
 * Static helpers for emptiness checks, network state, app version and version comparison, delayed
 * finishing, and login-gated navigation. isActivityRunning reads the activity list kept by
 * SysApplication, so it only sees activities registered there.
 */
package com.valdenia.family.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.jpush.SysApplication;

import java.util.Collection;
import java.util.Map;

/**
 * 通用工具：判空、网络、版本、界面状态。
 */
public class Util {

    /** null、空白字符串、"null"、空集合与空Map都算空。 */
    public static boolean isNull(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) {
            String s = o.toString().trim();
            // Whitespace is trimmed first, so "  " and " null " both count as empty.
            return s.length() == 0 || "null".equals(s);
        }
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        // Any other type, including a number such as 0, is never empty.
        return false;
    }

    public static boolean isNotNull(Object o) {
        return !isNull(o);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean NetworkAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 该类名的界面是否还在运行（未结束）。 */
    public static boolean isActivityRunning(Context context, String className) {
        // When the context itself is the named activity, its finishing state decides the result
        // without a scan of the list.
        if (context instanceof Activity && context.getClass().getName().equals(className))
            return !((Activity) context).isFinishing();
        // Requires SysApplication.onCreate to have run, because getInstance is read directly.
        for (Activity a : SysApplication.getInstance().getmList()) {
            if (a.getClass().getName().equals(className) && !a.isFinishing()) return true;
        }
        return false;
    }

    /** 按点分的各段数字比较版本名，缺的段算0："1.0" < "1.0.1" < "1.10"。 */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? versionPart(pa[i]) : 0;
            int vb = i < pb.length ? versionPart(pb[i]) : 0;
            if (va != vb) {
                // The comparison is numeric, not textual: "1.2" against "1.10" compares 2 with 10
                // and returns -1.
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String part) {
        // Keeps only the leading digits: "10-beta" gives 10, and a part with no leading digit,
        // such as "rc1", gives 0.
        String digits = part.trim().replaceAll("\\D.*$", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    /** 3秒后关闭界面（先让提示显示完）。 */
    public static void Wait3SAndfinishActivity(final Activity activity) {
        // The task is posted to the main looper, so this may be called from any thread; the
        // activity stays referenced until the 3 s delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 3000);
    }

    /** 已登录时直接打开，否则先弹出登录框，登录后再打开。 */
    public static void startActivityWhileLogin(Activity activity, Intent intent) {
        // isNotNull also treats a blank id or a stored "null" text as logged out.
        if (isNotNull(new SharePreferenceUtil(activity, "").getUserId())) {
            activity.startActivity(intent);
        } else {
            UserLoginDialog dialog = new UserLoginDialog(activity);
            // Otherwise the intent goes to the login dialog instead of being started here.
            dialog.setToActivity(intent);
            dialog.show();
        }
    }
}
