/*
 * Shows the feature introduction page, which only closes itself when its back icon is tapped.
 */
package com.valdenia.family.activity.personinfo.my;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;

/**
 * 我的界面的设置界面下的功能介绍界面
 */
public class FunctionActivity extends BaseActivity implements OnClickListener {
	// 返回按钮
	ImageView im_function_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function);
		im_function_back = (ImageView) findViewById(R.id.im_function_back);
		im_function_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon finishes the page; clicks from any other view are ignored.
		if (v.getId() == R.id.im_function_back) {
			finish();
		}
	}
}
