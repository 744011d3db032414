/*
 * Full-screen black popup showing a zoomable image. The passed bitmap appears at once;
 * showPopupWindow then asks for the large image address and loads that image into the same view. A
 * tap on the image closes the popup.
 */
package com.valdenia.family.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;

/**
 * 报告中的图片放大查看：先显示缩略图，再从图片服务取大图地址显示大图，点击关闭
 */
public class BigpicturePopWindow extends PopupWindow {

	protected Activity activity;
	protected ZoomImageView imageView;
	protected Bitmap bitmap;
	protected int userId;
	protected String imgKey;

	public BigpicturePopWindow(Activity activity, Bitmap bitmap, int userId, String imgKey) {
		super(activity);
		this.activity = activity;
		this.bitmap = bitmap;
		this.userId = userId;
		this.imgKey = imgKey;
		imageView = new ZoomImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setBackgroundColor(Color.BLACK);
		// A null bitmap leaves the view empty until the large image arrives.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(imageView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.BLACK));
	}

	/** 显示在整个窗口上，并加载大图 */
	public void showPopupWindow(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Without an image key the popup stays on the thumbnail and no request is made.
		if (Util.isNull(imgKey)) {
			return;
		}
		// The user id is sent both as a string argument and appended to the download address.
		ImageUtil.DownLoadBigImg(new ImageUtil.DownLoadBigImg() {
			@SuppressWarnings("deprecation")
			@Override
			public void imgUrl(String url) {
				// An empty address leaves the thumbnail in place.
				if (Util.isNotNull(url)) {
					ImageUtil.getImageLoader(url, imageView, new BitmapDrawable(bitmap));
				}
			}
		}, activity, "" + userId, RequestUrl.picturedownLoadUrl + userId, imgKey);
	}

	public ImageView getImageView() {
		return imageView;
	}
}
