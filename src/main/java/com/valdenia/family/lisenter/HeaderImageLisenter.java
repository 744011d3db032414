package com.valdenia.family.lisenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * 选择头像：拍照或从相册选择。结果由 ImageUtil.getHeadImg 读取：
 * 相册 requestCode 1，拍照 requestCode 2（照片存为 SD卡/family/localTempImageFileName）
 */
public class HeaderImageLisenter implements View.OnClickListener {
	public static final int ALBUM_REQUEST_CODE = 1;
	public static final int CAMERA_REQUEST_CODE = 2;

	private Activity activity;
	private String localTempImageFileName;

	public HeaderImageLisenter(Activity activity, String localTempImageFileName) {
		this.activity = activity;
		this.localTempImageFileName = localTempImageFileName;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							takePhoto();
						} else {
							chooseFromAlbum();
						}
					}
				}).show();
	}

	// 从相册选择
	private void chooseFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
	}

	// 拍照
	private void takePhoto() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/family/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, localTempImageFileName)));
		activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}
}
