/*
 * Modal waiting dialog built from dialog_loading; touching outside does not close it, and repeated
 * show or dismiss calls are tolerated.
 */
package com.valdenia.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.valdenia.family.R;

/**
 * 请求进行中的等待框（与ToastDialog同一布局），type为1时提示正在上传。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    public LoadingDialog(Context context, int type) {
        super(context, R.style.progress_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        findViewById(R.id.dialog_loading_iv_loading).setBackgroundResource(R.drawable.ic_launcher);
        ((TextView) findViewById(R.id.dialog_loading_tv_msg)).setText(type == 1 ? "正在上传..." : "加载中...");
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // A repeat call while the dialog is already visible does nothing.
        if (!isShowing())
            super.show();
    }

    /** 可多次调用，界面已关闭时也不出错。 */
    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
