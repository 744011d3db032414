/*
 * Inflates the report picture area, whose image view the upload fragment later finds by id.
 */
package com.valdenia.family.activity.personinfo.main.report;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdenia.family.R;

/**
 * 体检报告的图片: 上传的报告图片显示在这里
 */
public class MedicalrePictureFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here, because the fragment manager adds the returned view itself.
		return inflater.inflate(R.layout.medicalre_picture, container, false);
	}
}
