/*
 * Adds nothing to CommonDialog; it passes its five arguments straight to the same constructor.
 */
package com.valdenia.family.view;

import android.content.Context;

/**
 * 删除确认框：与 CommonDialog 相同，标题、提示语、左右两个按钮（通常为"取消"、"确定"），点击动作由调用者设置。
 */
public class DeleteDialog extends CommonDialog {

	public DeleteDialog(Context context, String title, String message, String leftText, String rightText) {
		super(context, title, message, leftText, rightText);
	}
}
