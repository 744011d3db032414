/*
 * Popup menu for one user: each item opens a health chart screen or the profile editor for that
 * user, and the back item closes the popup. onClick picks the target activity by view id, then
 * fills the extras according to the kind of item.
 */
package com.valdenia.family.activity.personinfo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.activity.BloodPressureChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.BloodSugarsChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.MoodChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.SleepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.StepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.WeightChartActivity;
import com.valdenia.family.activity.personinfo.user.ModifyPersonalActivity;

public class PoupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * The activity that starts the target screens; startActivityForResult needs an Activity, not a
	 * plain Context.
	 */
	Activity mContext;
	boolean isOwner;
	boolean isLogin;
	String userId;
	String userName;
	String headImgUrl;

	/**
	 * Profile items (headImg, poup_name) send login state, owner flag, name, head image and user
	 * id, and start with request code 200, so the caller's onActivityResult runs. Chart items send
	 * only isOwner and userId. back only dismisses and starts nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.tvp_1:
			intent.setClass(mContext, BloodPressureChartActivity.class);
			break;
		case R.id.tvp_2:
			intent.setClass(mContext, WeightChartActivity.class);
			break;
		case R.id.tvp_3:
			intent.setClass(mContext, BloodSugarsChartActivity.class);
			break;
		case R.id.tvp_4:
			intent.setClass(mContext, StepChartActivity.class);
			break;
		case R.id.tvp_5:
			intent.setClass(mContext, SleepChartActivity.class);
			break;
		case R.id.tvp_6:
			intent.setClass(mContext, MoodChartActivity.class);
			break;
		case R.id.headImg:
			intent.setClass(mContext, ModifyPersonalActivity.class);
			break;
		case R.id.poup_name:
			intent.setClass(mContext, ModifyPersonalActivity.class);
			break;
		case R.id.back:
			dismiss();
			break;
		}
		if (v.getId() == R.id.headImg || v.getId() == R.id.poup_name) {
			bundle.putBoolean("isLogin", isLogin);
			bundle.putBoolean("isOwner", isOwner);
			bundle.putString("userName", userName);
			bundle.putString("headImgUrl", headImgUrl);
			bundle.putString("userId", userId);
			intent.putExtras(bundle);
			mContext.startActivityForResult(intent, 200);
		} else if (v.getId() == R.id.back) {
			// 取消时不跳转
		} else {
			bundle.putBoolean("isOwner", isOwner);
			bundle.putString("userId", userId);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}
	
}
