/*
 * Runs the same dialog and the same camera or album flow as its parent, as a separate type for
 * choosing a profile picture.
 */
package com.valdenia.family.lisenter;

import android.app.Activity;

/**
 * 选择头像：与 ChooseImageLisenter 相同，拍照或从相册选择。结果由 ImageUtil.getHeadImg 读取：
 * 相册 requestCode 1，拍照 requestCode 2（照片存为 SD卡/family/localTempImageFileName）
 */
public class HeaderImageLisenter extends ChooseImageLisenter {

	public HeaderImageLisenter(Activity activity, String localTempImageFileName) {
		super(activity, localTempImageFileName);
	}
}
