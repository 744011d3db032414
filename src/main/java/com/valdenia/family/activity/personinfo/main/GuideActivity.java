/*
 * First-run guide screen from which the user can create a family, join one, or skip straight to
 * MainActivity. Create and join both open the same CreateFamilyFragment in fragment_content, and
 * the two differ only by the isCreate flag. Skip stores the user name and starts MainActivity
 * flagged with isGuide. The user name arrives as an intent extra and is passed along on every
 * path.
 */
package com.valdenia.family.activity.personinfo.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.main.fragment.CreateFamilyFragment;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

	Button create_family, button_jump, add_family_number;
	String userName = "";
	SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fist_guid);
		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);

		// Requires the launching intent to carry extras; getExtras() returns null otherwise and
		// this line throws.
		userName = getIntent().getExtras().getString("userName");
		create_family = (Button) findViewById(R.id.button_create_family);
		add_family_number = (Button) findViewById(R.id.button_add_family_number);
		button_jump = (Button) findViewById(R.id.button_jump);
		create_family.setOnClickListener(this);
		add_family_number.setOnClickListener(this);
		button_jump.setOnClickListener(this);
		// spUtil supplies the stored user id handed to the fragment and receives the user name
		// when the user skips.
		spUtil = new SharePreferenceUtil(this, "");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_jump) {
			Intent intent = new Intent(this, MainActivity.class);
			// Skip is the only path on this screen that writes the user name to preferences.
			spUtil.setUserName(userName);
			Bundle bode = new Bundle();
			bode.putBoolean("isGuide", true);
			intent.putExtras(bode);
			startActivity(intent);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			switch (v.getId()) {
			case R.id.button_create_family:
				CreateFamilyFragment createFamilyFragment = new CreateFamilyFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isCreate", true);
				bundle.putString("userId", spUtil.getUserId());
				bundle.putString("userName", userName);
				bundle.putBoolean("isGuide", true);
				createFamilyFragment.setArguments(bundle);
				// replace swaps out any fragment already in the container, so tapping create and
				// then join leaves only the join fragment; nothing is added to the back stack.
				transaction.replace(R.id.fragment_content, createFamilyFragment);
				break;

			case R.id.button_add_family_number:
				CreateFamilyFragment createFamilyFragment1 = new CreateFamilyFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putBoolean("isCreate", false);
				bundle1.putString("userId", spUtil.getUserId());
				bundle1.putString("userName", userName);
				bundle1.putBoolean("isGuide", true);
				createFamilyFragment1.setArguments(bundle1);
				transaction.replace(R.id.fragment_content, createFamilyFragment1);
				break;

			default:
				break;
			}
			transaction.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Left empty so the back key does nothing here; the user must leave through one of the three
	 * buttons.
	 */
	@Override
	public void onBackPressed() {
	}
}
