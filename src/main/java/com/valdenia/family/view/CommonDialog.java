/*
 * Wraps a titleless Dialog built from dialog_common, showing a title, a message and two buttons
 * whose texts and click handlers come from the caller; it stays on screen until the caller
 * dismisses it.
 */
package com.valdenia.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valdenia.family.R;

/**
 * 两个按钮的确认框；按钮不自己关闭，由监听里dismiss。
 */
public class CommonDialog {
    /**
     * Created once in the constructor; show and dismiss act on this same instance, so it can be
     * shown again after being dismissed.
     */
    private Dialog dialog;
    private Button left, right;

    public CommonDialog(Context context, String title, String message, String leftText, String rightText) {
        dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_common);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.common_dialog_title);
        tvTitle.setText(title);
        // A null or empty title hides the title view rather than leaving a blank row.
        tvTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.common_dialog_msg)).setText(message);
        left = (Button) dialog.findViewById(R.id.common_dialog_left);
        right = (Button) dialog.findViewById(R.id.common_dialog_right);
        left.setText(leftText);
        right.setText(rightText);
    }

    public void setLeftClickListener(View.OnClickListener l) {
        left.setOnClickListener(l);
    }

    public void setRightClickListener(View.OnClickListener l) {
        right.setOnClickListener(l);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Checks isShowing first, so a call on a dialog that is already closed or was never shown does
     * nothing.
     */
    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
