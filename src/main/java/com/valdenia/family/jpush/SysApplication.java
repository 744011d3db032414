/*
 * Starts the image loader, the push service and the map SDK once, when the process starts. It
 * keeps a static reference to itself so other code can reach the activity list without a context.
 * Activities that call addActivity stay in the list until exit finishes them all and ends the
 * process.
 */
package com.valdenia.family.jpush;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用：保存打开过的界面以便一起退出，并初始化图片加载、推送和地图。
 */
public class SysApplication extends Application {
    private static SysApplication instance;
    private final List<Activity> mList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        SDKInitializer.initialize(this);
    }

    /**
     * Null until onCreate has run.
     */
    public static SysApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    /**
     * Returns the live list, not a copy; Util.isActivityRunning scans it.
     */
    public List<Activity> getmList() {
        return mList;
    }

    /** 关闭所有界面并结束进程。 */
    public void exit() {
        for (Activity activity : mList) {
            activity.finish();
        }
        mList.clear();
        System.exit(0);
    }
}
