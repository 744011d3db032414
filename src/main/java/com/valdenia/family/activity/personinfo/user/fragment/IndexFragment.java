/*
 * Shows a health page with six tiles for one user, each opening a chart screen for blood pressure,
 * weight, blood sugar, steps, sleep or mood. onCreateView reads the user id and owner flag from
 * the fragment arguments. onViewCreated wires the tiles and a back button. onClick forwards those
 * two values unchanged to whichever chart activity the tile selects, so onCreateView must run
 * before any click.
 */
package com.valdenia.family.activity.personinfo.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.activity.BloodPressureChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.BloodSugarsChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.MoodChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.SleepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.StepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.WeightChartActivity;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;

public class IndexFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Inflated layout kept from onCreateView; onViewCreated looks up the tiles through this field
	 * rather than its own view parameter.
	 */
	View root;
	/**
	 * Host activity, cast in onCreateView, so this fragment only works inside HomePageActivity.
	 * Clicks use it as the Context for intents and to reach its fragment manager and homeFragment.
	 */
	private HomePageActivity homePageActivity;
	
	TextView tv_main_head_1;//血压
	TextView tv_main_head_2;//体重
	TextView tv_main_head_3;//血糖
	TextView tv_main_head_4;//步数
	TextView tv_main_head_5;//睡眠
	TextView tv_main_head_6;//心情
	
	private int [] resId = {
			R.id.tv_main_head_1, R.id.tv_main_head_2, R.id.tv_main_head_3,
		 	R.id.tv_main_head_4, R.id.tv_main_head_5, R.id.tv_main_head_6
		};
	/**
	 * Both values come from the fragment arguments and are passed on, as received, to every chart
	 * screen.
	 */
	public String userId;
	public boolean isOwner;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		root 					= inflater.inflate( R.layout.fragment_main_page, container, false );
		homePageActivity 		= (HomePageActivity) getActivity();
		Bundle bundle 			= getArguments();
		// The creator must supply arguments, since the bundle is used without a check. Absent keys
		// give null and false.
		userId 					= bundle.getString("userId");
		isOwner 				= bundle.getBoolean("isOwner");
		return root;
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		
		// All six tiles share this fragment as their listener; onClick tells them apart by view
		// id.
		tv_main_head_1 = (TextView) root.findViewById(R.id.tv_main_head_1);
		tv_main_head_1.setOnClickListener(this);
		tv_main_head_2 = (TextView) root.findViewById(R.id.tv_main_head_2);
		tv_main_head_2.setOnClickListener(this);
		tv_main_head_3 = (TextView) root.findViewById(R.id.tv_main_head_3);
		tv_main_head_3.setOnClickListener(this);
		tv_main_head_4 = (TextView) root.findViewById(R.id.tv_main_head_4);
		tv_main_head_4.setOnClickListener(this);
		tv_main_head_5 = (TextView) root.findViewById(R.id.tv_main_head_5);
		tv_main_head_5.setOnClickListener(this);
		tv_main_head_6 = (TextView) root.findViewById(R.id.tv_main_head_6);
		tv_main_head_6.setOnClickListener(this);
		
		root.findViewById(R.id.iv_home_heath).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//我的健康界面点击返回
				homePageActivity.getSupportFragmentManager().popBackStack();
				homePageActivity.homeFragment.continueRuning();
			}
		});
	}
	
	
	@Override
	public void onClick( View v ) {
		
		// A new intent and bundle are built on each click, so no extras carry over from an earlier
		// tap.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		// Tile order follows the field comments: 1 blood pressure, 2 weight, 3 blood sugar, 4
		// steps, 5 sleep, 6 mood.
		switch (v.getId()) {
		case R.id.tv_main_head_1:
			intent.setClass(homePageActivity, BloodPressureChartActivity.class);
			break;
		case R.id.tv_main_head_2:
			intent.setClass(homePageActivity, WeightChartActivity.class);
			break;
		case R.id.tv_main_head_3:
			intent.setClass(homePageActivity, BloodSugarsChartActivity.class);
			break;
		case R.id.tv_main_head_4:
			intent.setClass(homePageActivity, StepChartActivity.class);
			break;
		case R.id.tv_main_head_5:
			intent.setClass(homePageActivity, SleepChartActivity.class);
			break;
		case R.id.tv_main_head_6:
			intent.setClass(homePageActivity, MoodChartActivity.class);
			break;
			
		}
		// Whichever chart was picked gets the same userId and isOwner, so it shows the user this
		// page was opened for.
		bundle.putString("userId", userId);
		bundle.putBoolean("isOwner", isOwner);
		intent.putExtras(bundle);
		homePageActivity.startActivity(intent);
	}
}
