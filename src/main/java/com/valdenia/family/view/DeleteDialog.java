package com.valdenia.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valdenia.family.R;

/**
 * 删除确认框：标题、提示语、左右两个按钮（通常为"取消"、"确定"），点击动作由调用者设置。
 */
public class DeleteDialog extends Dialog {
	private TextView tv_left, tv_right;

	public DeleteDialog(Context context, String title, String message, String leftText, String rightText) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_delete);
		((TextView) findViewById(R.id.tv_delete_title)).setText(title);
		((TextView) findViewById(R.id.tv_delete_message)).setText(message);
		tv_left = (TextView) findViewById(R.id.tv_delete_left);
		tv_right = (TextView) findViewById(R.id.tv_delete_right);
		tv_left.setText(leftText);
		tv_right.setText(rightText);
	}

	public void setLeftClickListener(View.OnClickListener listener) {
		tv_left.setOnClickListener(listener);
	}

	public void setRightClickListener(View.OnClickListener listener) {
		tv_right.setOnClickListener(listener);
	}
}
