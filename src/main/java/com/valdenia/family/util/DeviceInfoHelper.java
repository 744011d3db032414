/*
 * Keeps screen size and density in static fields that hold fixed defaults until initDeviceInfo
 * copies the real display metrics into them.
 */
package com.valdenia.family.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 手机分辨率辅助类
 */
public class DeviceInfoHelper {
    public static int screenWidth = 720;
    public static int screenHeight = 1080;
    public static float screenDensity = 2.0f;
    public static int screenDPI = 320;

    public static void initDeviceInfo(Activity context) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        // getMetrics fills the metric object from the window's default display before the fields
        // are read from it.
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        screenDensity = metric.density;
        screenDPI = metric.densityDpi;
    }
}
