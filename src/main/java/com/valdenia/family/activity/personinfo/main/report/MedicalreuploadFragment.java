/*
 * Lets the user pick one gallery image and shows it in the report picture view. The pick intent is
 * started from this fragment, so the result returns to this fragment's onActivityResult. That
 * method then looks up the picture view in the host activity.
 */
package com.valdenia.family.activity.personinfo.main.report;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valdenia.family.R;

/**
 * 上传体检报告: 从相册选一张图片，显示在报告图片中
 */
public class MedicalreuploadFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code that matches the pick result to this request.
	 */
	private static final int PICK_IMAGE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medicalre_upload, container, false);
		view.findViewById(R.id.medicalre_upload_button).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent leaves the current picture unchanged.
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			// Looked up across the whole activity, so the picture fragment's view must be attached
			// in the same activity.
			ImageView picture = (ImageView) getActivity().findViewById(R.id.medicalre_picture_image);
			picture.setImageURI(data.getData());
		}
	}
}
