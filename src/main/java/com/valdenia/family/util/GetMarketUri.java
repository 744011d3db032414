/*
 * Builds market details intents. One method checks whether any installed app can show this app's
 * page; the other opens the page for a given package.
 */
package com.valdenia.family.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 应用市场: 判断是否装有应用市场，打开本应用的市场页面去评分
 */
public class GetMarketUri {

    private static Intent marketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets the intent start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isHaveMarket(Context context) {
        PackageManager pm = context.getPackageManager();
        return !pm.queryIntentActivities(marketIntent(context.getPackageName()), 0).isEmpty();
    }

    public static void Good(Context context, String packageName) {
        context.startActivity(marketIntent(packageName));
    }
}
