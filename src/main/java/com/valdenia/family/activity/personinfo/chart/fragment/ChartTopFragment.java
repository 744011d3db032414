/*
 * Runs the chart screen's header: it shows the title, a health reminder for the chart type, and
 * back and refresh buttons, and it looks up the person whose chart is shown. The host activity
 * must implement OnRefresh. onAttach stores it, and initView calls it once as soon as the view is
 * ready and again on each refresh click. When the person found is not the logged-in user, the
 * title is prefixed with their nickname.
 */
package com.valdenia.family.activity.personinfo.chart.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.AddRecordUtil;
import com.valdenia.family.bean.FamilyPersonBean;
import com.valdenia.family.controller.FamilyContrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.util.SharePreferenceUtil;

public class ChartTopFragment extends Fragment implements
		android.view.View.OnClickListener {

	ImageView tv_back;
	TextView tv_chartTitle;
	ImageView tv_refresh;
	SharePreferenceUtil spUtil;
	FamilyContrlloer contrlloer;
	String chartTitle, userId;
	OnRefresh refresh;
	TextView tv_health_remind;
	/**
	 * Static, so it holds the height of the person loaded most recently by any instance and can be
	 * read without a reference to the fragment; it stays unchanged when no person is found.
	 */
	public static String Height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chartTitle = getArguments().getString("chartTitle");
		userId = getArguments().getString("userId");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to an activity that lacks the callback fails at once with
		// IllegalStateException rather than at the first refresh.
		if (activity instanceof OnRefresh) {
			refresh = (OnRefresh) activity;
		} else {
			throw new IllegalStateException("没有实现OnRefresh接口");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newDataView = inflater.inflate(R.layout.top_viewchart,
				container, false);
		return newDataView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		spUtil = new SharePreferenceUtil(getActivity(), "");
		contrlloer = new FamilyContrlloer(getActivity());
		tv_chartTitle = (TextView) getActivity().findViewById(
				R.id.tv_charttitle);
		tv_chartTitle.setText(chartTitle);
		tv_back = (ImageView) getActivity().findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		tv_refresh = (ImageView) getActivity().findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		// Triggers the first data load; refresh was set in onAttach, which runs before the view is
		// created.
		refresh.OnRefresh();
		FamilyPersonBean bean = contrlloer.getUser(userId);
		tv_health_remind = (TextView)getActivity().findViewById(R.id.tv_health_remind);
		// The reminder is chosen by the index that ChartTypeEnum derives from the chart title
		// argument.
		tv_health_remind.setText(AddRecordUtil.getHealthRemindByType(ChartTypeEnum.getIndex(chartTitle)));
		if(bean != null){
			// Compares with the user id kept in shared preferences; for example, nickname A and
			// title T give the title A的T.
			if(!bean.getUserId().equals(spUtil.getUserId())){
				tv_chartTitle.setText(bean.getNickName()+"的"+chartTitle);
			}
			Height = bean.getHeight();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:// 返回
			getActivity().finish();
			break;
		case R.id.tv_refresh:// 刷新
			refresh.OnRefresh();
			break;
		default:
			break;
		}
	}

	public static interface OnRefresh {
		/**
		 * 回调刷新
		 * */
		public void OnRefresh();
	}
}
