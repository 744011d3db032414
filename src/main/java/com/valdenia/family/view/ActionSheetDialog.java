/*
 * Builds a bottom sheet with QQ, WeChat, Moments and cancel buttons and sends each tap to a
 * listener. Call builder() before show(), because only builder creates the dialog. The listener
 * may be set before or after builder, because it is read at tap time.
 */
package com.valdenia.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.valdenia.family.R;

/**
 * 分享选择框: QQ、微信、朋友圈
 */
public class ActionSheetDialog implements OnClickListener {

	private Context context;
	private Dialog dialog;
	private Display display;
	/**
	 * Fixed at construction; builder reads it to hide the QQ and Moments rows.
	 */
	private boolean onlyWeChat;
	private OnSheetItemClickListener listener;

	public ActionSheetDialog(Context context) {
		this(context, false);
	}

	/**
	 * onlyWeChat 为true时只显示微信
	 */
	public ActionSheetDialog(Context context, boolean onlyWeChat) {
		this.context = context;
		this.onlyWeChat = onlyWeChat;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_share_sheet, null);
		// A minimum width of the full display makes the sheet span the screen.
		view.setMinimumWidth(display.getWidth());
		view.findViewById(R.id.share_sheet_qq).setOnClickListener(this);
		view.findViewById(R.id.share_sheet_wechat).setOnClickListener(this);
		view.findViewById(R.id.share_sheet_moments).setOnClickListener(this);
		view.findViewById(R.id.share_sheet_cancel).setOnClickListener(this);
		if (onlyWeChat) {
			view.findViewById(R.id.share_sheet_qq).setVisibility(View.GONE);
			// GONE rather than INVISIBLE, so the hidden rows take no space.
			view.findViewById(R.id.share_sheet_moments).setVisibility(View.GONE);
		}

		dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with x and y at 0 pins the sheet to the bottom edge of the screen.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setOnSheetItemClickListener(OnSheetItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Every tap, cancel included, closes the sheet before any callback runs.
		dialog.dismiss();
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.share_sheet_qq:
			listener.qqOnClick();
			break;
		case R.id.share_sheet_wechat:
			listener.weChatOnClick();
			break;
		case R.id.share_sheet_moments:
			listener.weChatFriendsOnClick();
			break;
		// Cancel lands here, so only the dismissal above happens.
		default:
			break;
		}
	}

	public interface OnSheetItemClickListener {
		void qqOnClick();

		void weChatOnClick();

		void weChatFriendsOnClick();
	}
}
