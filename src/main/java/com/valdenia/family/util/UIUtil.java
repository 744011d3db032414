/*
 * Shows icon or text prompts, sizes list views to their full content, and plays an entry
 * animation. When the context is not an Activity, both toast methods fall back to a system Toast
 * and return null, so callers must check the result before using it.
 */
package com.valdenia.family.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valdenia.family.view.ToastDialog;
import com.valdenia.family.view.ToastRemind;

/**
 * 界面工具：提示框、列表高度、进场动画。
 */
public class UIUtil {

    /** 带成功/失败图标的提示，自己显示、2秒后自己消失；非界面的上下文用系统Toast。 */
    public static ToastDialog toast(Context context, String msg, boolean success) {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return null;
        }
        return new ToastDialog(context, success, msg);
    }

    /** 只有文字的提示，显示time毫秒。 */
    public static ToastRemind toast(Context context, String msg, int time) {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return null;
        }
        return new ToastRemind(context, msg, time);
    }

    /** 按所有行的高度设置列表高度（嵌在ScrollView或列表行里的列表），须在setAdapter之后调用。 */
    public static void setListViewHeight(ListView listView) {
        // Before the first layout getWidth() is 0, so the screen width stands in as the upper
        // bound for measuring rows.
        int width = listView.getWidth() > 0 ? listView.getWidth()
                : listView.getResources().getDisplayMetrics().widthPixels;
        setHeight(listView, View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST));
    }

    /** 药品列表（行内带图片）的高度，按屏幕宽度量行高。 */
    public static void setDrugListViewHeight(ListView listView, Activity activity) {
        // EXACTLY measures every row at the full screen width, unlike the AT_MOST bound used for
        // plain lists.
        setHeight(listView, View.MeasureSpec.makeMeasureSpec(
                activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY));
    }

    private static void setHeight(ListView listView, int widthSpec) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row view is built for every position, with no recycling.
            View item = adapter.getView(i, null, listView);
            // The height is left unconstrained, so each row reports its natural height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 =
        // 304.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** 浮层的进场动画：从下方滑入并淡入。 */
    public static void showAnimation(View view) {
        AnimationSet set = new AnimationSet(true);
        // The view starts 300 px below its place and moves up to it while alpha goes from 0 to 1;
        // both last 300 ms and share one interpolator.
        TranslateAnimation move = new TranslateAnimation(0, 0, 300, 0);
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        set.addAnimation(move);
        set.addAnimation(alpha);
        set.setDuration(300);
        view.startAnimation(set);
    }
}
