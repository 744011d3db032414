/*
 * Shows a dialog pinned to the bottom of the screen, at least as wide as the screen, holding a
 * delete text and a cancel text. The constructor only records the default display; builder()
 * inflates the layout and creates the Dialog, so it must run before setText,
 * setOnDelterClickListener, show, dismiss or getDialog. Cancel dismisses through onClick, while
 * the delete text runs only the caller's listener, so closing the dialog after a delete is up to
 * that listener.
 */
package com.valdenia.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valdenia.family.R;

public class MessageDeleteDialog implements View.OnClickListener{
	private Context context;
	private Dialog dialog;
	private TextView tv_delete,txt_cancel;
	private Display display;
	View.OnClickListener deleteLisenter;
	
	
	
	public MessageDeleteDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cancel:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	public MessageDeleteDialog setText(String text){
		tv_delete.setText(text);
		return this;
	}
	public MessageDeleteDialog setOnDelterClickListener(View.OnClickListener l){
		deleteLisenter = l;
		tv_delete.setOnClickListener(l);
		return this;
	}
	
	public MessageDeleteDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_delete, null);

		// 设置Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());

		// 获取自定义Dialog布局中的控件
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		txt_cancel.setOnClickListener(this);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with zero x and y offsets places the dialog flush against the bottom
		// edge.
		dialogWindow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public void show() {
		dialog.show();
	}
	
	public void dismiss(){
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	public Dialog getDialog() {
		return dialog;
	}
}
