/*
 * Hosts the heart risk screens in one container. It starts with HeartPaperFragment, and when that
 * fragment calls ReplaceByResultFragment it puts HeartTestFragment in its place. It also registers
 * itself with SysApplication and forwards resume and pause events to the push and analytics SDKs.
 */
package com.valdenia.family.activity.personinfo.riskprofile;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.DeviceInfoHelper;
import com.umeng.analytics.MobclickAgent;

public class RiskActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risk_profile);
		DeviceInfoHelper.initDeviceInfo(this);
		initFragment();
		SysApplication.getInstance().addActivity(this);

	}

	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// This runs on every onCreate, so a recreated activity also starts again from a new paper
		// fragment.
		transaction.replace(R.id.risk_fragmentcontainer, new HeartPaperFragment());
		transaction.commit();
	}

	public void ReplaceByResultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// No addToBackStack is used, so Back leaves the activity instead of returning to the paper
		// fragment.
		transaction.replace(R.id.risk_fragmentcontainer, new HeartTestFragment());
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
