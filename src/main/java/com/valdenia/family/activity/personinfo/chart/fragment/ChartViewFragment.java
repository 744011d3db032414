/*
 * Draws a line chart of one or two data series with labels, average and maximum, plus legends and
 * a unit caption, all from the fragment arguments. onCreate packs the series into datas, one row
 * per series. onViewCreated then looks up the views and builds a LineChart on a freshly created
 * chart view. The host activity must implement CallBacks, which is handed to LineChart and is also
 * called when the chart area is clicked while data exists. initView must run before showChart
 * because it builds the legends array that LineChart receives.
 */
package com.valdenia.family.activity.personinfo.chart.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.view.LineChartView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.LineChart;

public class ChartViewFragment extends Fragment {

	LineChartView line_chart;
	/**
	 * data is the main series and data1 an optional second one; datas stays null when data is
	 * absent.
	 */
	float[] data, data1;
	String[] lables, legendsStrings;
	float datas[][] = null;
	TextView tv_legend1, tv_legend2;
	RelativeLayout rl_remind;
	View tv_chart_line;
	String avg, max, statusUnit;
	TextView tv_statusUnit,tv_state_unit_text;
	TextView[] legends;
	LineChart lineChart;
	CallBacks callBacks;
	CardView cardView;
	LinearLayout ll_chart;
	/**
	 * Passed through to LineChart unchanged.
	 */
	boolean isMood = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = getArguments().getFloatArray("data");
		data1 = getArguments().getFloatArray("data1");
		lables = getArguments().getStringArray("labels");
		avg = getArguments().getString("avg");
		max = getArguments().getString("max");
		// isMood is only overwritten when the argument is true, so an absent key and false both
		// leave it false.
		if(getArguments().getBoolean("isMood")){
			isMood = getArguments().getBoolean("isMood");
		}
		statusUnit = getArguments().getString("statusUnit");
		legendsStrings = getArguments().getStringArray("legendsStrings");
		// Example: five points in data with data1 present give a two-row array, and without data1
		// a one-row array; the allocated rows are replaced by data and data1, so data1's length is
		// not checked against data's.
		if (data != null) {
			if (data1 != null) {
				float[][] datas1 = new float[2][data.length];
				datas1[0] = data;
				datas1[1] = data1;
				datas = datas1;
			} else {
				float[][] datas1 = new float[1][data.length];
				datas1[0] = data;
				datas = datas1;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newDataView = inflater.inflate(R.layout.fragment_chart_view,
				container, false);
		return newDataView;
	}

	public static interface CallBacks {
		/**
		 * 点击图表
		 * */
		public void onChartOnCilck();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof CallBacks) {
			callBacks = (CallBacks) activity;
		} else {
			throw new IllegalStateException("没有实现CallBacks图表接口");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		showChart(datas, lables, avg, max);
	}

	/**
	 * 显示图表
	 * */
	private void showChart(float[][] datas, String[] lables, String avg,
			String max) {
		// Margins of 10 on every side, in raw pixels as setMargins takes them.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(10, 10, 10, 10);
		LineChartView linechartView = new LineChartView(getActivity());
		// The child at index 2 of ll_chart is replaced by a new LineChartView each time, so
		// ll_chart must have at least three children and the chart always sits in that slot.
		ll_chart.removeViewAt(2);
		ll_chart.addView(linechartView, 2, layoutParams);
		// With data, the reminder layout is hidden and clicks on the card or the chart container
		// go to the host. Without data, rl_remind is handed to LineChart instead and no click
		// listeners are set.
		if (datas != null) {
			rl_remind.setVisibility(View.GONE);
			linechartView.setVisibility(View.VISIBLE);
			lineChart = new LineChart(getActivity(), linechartView, datas,
					lables, legends, avg, max, null,isMood,callBacks);
			cardView.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callBacks.onChartOnCilck();
				}
			});
			ll_chart.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callBacks.onChartOnCilck();
				}
			});
		} else {
			lineChart = new LineChart(getActivity(), linechartView, datas,
					lables, legends, avg, max, rl_remind,isMood,callBacks);
		}
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		cardView = (CardView)getActivity().findViewById(R.id.card_view);
		ll_chart = (LinearLayout) getActivity().findViewById(R.id.ll_chart);
		tv_legend1 = (TextView) getActivity().findViewById(R.id.tv_legend1);
		tv_legend2 = (TextView) getActivity().findViewById(R.id.tv_legend2);
		rl_remind = (RelativeLayout) getActivity().findViewById(R.id.rl_remind);
		line_chart = (LineChartView) getActivity()
				.findViewById(R.id.line_chart);
		tv_statusUnit = (TextView) getActivity().findViewById(
				R.id.tv_status_unit);
		tv_state_unit_text = (TextView)getActivity().findViewById(R.id.tv_state_unit_text);
		tv_chart_line = (View) getActivity().findViewById(R.id.tv_chart_line);
		// Forces software rendering for this divider view only.
		tv_chart_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// 图表底部的图例描述，只有两行时显示
		if (legendsStrings != null) {
			tv_legend1.setText(legendsStrings[0]);
			// Exactly two strings keep both legends visible; one or three strings write the first
			// text and then hide both views.
			if (legendsStrings.length==2) {
				tv_legend2.setText(legendsStrings[1]);
			} else {
				tv_legend2.setVisibility(View.GONE);
				tv_legend1.setVisibility(View.GONE);
			}
		} else {
			tv_legend2.setVisibility(View.GONE);
			tv_legend1.setVisibility(View.GONE);
		}
		// A null unit leaves both unit views as the layout has them, the literal 心情 hides them
		// both, and any other value replaces the tv_status_unit text.
		if (statusUnit != null) {
			if (statusUnit.equals("心情")) {
				tv_statusUnit.setVisibility(View.GONE);
				tv_state_unit_text.setVisibility(View.GONE);
			}else{
				tv_statusUnit.setText(statusUnit);
			}
		}
		cardView.setRadius(0);// 设置卡片圆角的半径大小
		cardView.setCardElevation(0);// 设置阴影部分大小
		// Built last, after legend visibility is settled, and read by showChart when it creates
		// the LineChart.
		legends = new TextView[] { tv_legend1, tv_legend2 };
	}
}
