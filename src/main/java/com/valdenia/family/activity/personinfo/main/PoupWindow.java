package com.valdenia.family.activity.personinfo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.valdenia.family.activity.personinfo.chart.activity.BloodPressureChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.BloodSugarsChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.MoodChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.SleepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.StepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.WeightChartActivity;
import com.valdenia.family.activity.personinfo.user.ModifyPersonalActivity;

public class PoupWindow extends PopupWindow implements View.OnClickListener {
	Activity mContext;
	boolean isOwner;
	boolean isLogin;
	String userId;
	String userName;
	String headImgUrl;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case 2131493425:
			intent.setClass(mContext, BloodPressureChartActivity.class);
			break;
		case 2131493426:
			intent.setClass(mContext, WeightChartActivity.class);
			break;
		case 2131493427:
			intent.setClass(mContext, BloodSugarsChartActivity.class);
			break;
		case 2131493428:
			intent.setClass(mContext, StepChartActivity.class);
			break;
		case 2131493429:
			intent.setClass(mContext, SleepChartActivity.class);
			break;
		case 2131493430:
			intent.setClass(mContext, MoodChartActivity.class);
			break;
		case 2131493468:
			intent.setClass(mContext, ModifyPersonalActivity.class);
			break;
		case 2131493469:
			intent.setClass(mContext, ModifyPersonalActivity.class);
			break;
		case 2131493470:
			dismiss();
			break;
		}
		if (v.getId() == 2131493468 || v.getId() == 2131493469) {
			bundle.putBoolean("isLogin", isLogin);
			bundle.putBoolean("isOwner", isOwner);
			bundle.putString("userName", userName);
			bundle.putString("headImgUrl", headImgUrl);
			bundle.putString("userId", userId);
			intent.putExtras(bundle);
			mContext.startActivityForResult(intent, 200);
		} else if (v.getId() == 2131493470) {
			// 取消时不跳转
		} else {
			bundle.putBoolean("isOwner", isOwner);
			bundle.putString("userId", userId);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}
	
}
