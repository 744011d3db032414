/*
 * Shows the user agreement page, closes it on back, and reports resume and pause to JPush and
 * Umeng analytics.
 */
package com.valdenia.family.activity.personinfo.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.jpush.SysApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议
 */
public class LawActivity extends BaseActivity implements View.OnClickListener {
	ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law);
		// Registered with SysApplication right after the layout is set.
		SysApplication.getInstance().addActivity(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush and Umeng need each onResume paired with an onPause to track when this page is in
		// front.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
}
