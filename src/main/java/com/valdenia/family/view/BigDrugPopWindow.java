/*
 * Behaves exactly like BigpicturePopWindow and passes all four arguments on unchanged, as a
 * separate type for medication photos.
 */
package com.valdenia.family.view;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * 报告中用药照片的放大查看（同BigpicturePopWindow：缩略图先显示，再取大图）
 */
public class BigDrugPopWindow extends BigpicturePopWindow {

	public BigDrugPopWindow(Activity activity, Bitmap bitmap, int userId, String imgKey) {
		super(activity, bitmap, userId, imgKey);
	}
}
