/*
 * Builds a full-screen black dialog in code: a zoomable image fills a FrameLayout, and a white
 * delete label sits over its top right corner. Tapping the image closes the dialog. The caller
 * sets the delete action, can reach the image view to replace the picture, and can read back the
 * user id it passed in.
 */
package com.valdenia.family.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 全屏查看照片，带删除按钮。先显示缩略图，调用者随后可在 getImageView() 上显示大图。
 */
public class ImageDialog extends Dialog {

	private ZoomImageView imageView;
	private TextView tv_delete;
	private int userId;

	public ImageDialog(Context context, Bitmap bitmap, Bitmap bigBitmap, int userId) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.userId = userId;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.BLACK);
		imageView = new ZoomImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The large bitmap wins when both are given; with neither, the view is left empty.
		if (bigBitmap != null) {
			imageView.setImageBitmap(bigBitmap);
		} else if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		// ZoomImageView passes single-finger touches on to ImageView, so a plain tap reaches this
		// listener but a pinch does not.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tv_delete = new TextView(context);
		tv_delete.setText("删除");
		tv_delete.setTextColor(Color.WHITE);
		tv_delete.setTextSize(16);
		// 16 dp converted to pixels, so at a density of 2 the padding is 32 px on each side.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		tv_delete.setPadding(pad, pad, pad, pad);
		// Added after the image, so it is drawn above it and gets first pick of touches in its
		// corner.
		root.addView(tv_delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
	}

	/** 删除按钮的点击 */
	public void setDeleteLisenter(View.OnClickListener listener) {
		tv_delete.setOnClickListener(listener);
	}

	/** 显示照片的ImageView */
	public ImageView getImageView() {
		return imageView;
	}

	public int getUserId() {
		return userId;
	}
}
