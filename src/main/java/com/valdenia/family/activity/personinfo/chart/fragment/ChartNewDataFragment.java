/*
 * Shows the newest readings of up to three health indexes and a status label, all taken from the
 * fragment arguments. onCreate copies the arguments into fields. onViewCreated then looks up the
 * views, fills the status label, and fills the index rows only when index names were supplied.
 * Views are looked up through the host activity rather than the inflated view, so every id must
 * resolve within the activity's view hierarchy.
 */
package com.valdenia.family.activity.personinfo.chart.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdenia.family.R;

public class ChartNewDataFragment extends Fragment {

	/**
	 * Parallel arrays: entry i of names, values and units fills row i.
	 */
	String[] indexNames;
	String[] indexValues;
	String[] indexUnits;
	TextView tv_index1, tv_index2, tv_index3, tv_value1, tv_value2, tv_value3,
			tv_unit1, tv_unit2, tv_unit3,tv_status;
	/**
	 * Resource ids: statusColor colours the status text, rescolor is the drawable used as its
	 * background.
	 */
	int statusColor,rescolor;
	LinearLayout index1, index2, index3;
	/**
	 * These three arrays and statusLinears are indexed by row, row 0 holding tv_value1, tv_index1,
	 * tv_unit1 and index1.
	 */
	TextView[] value1TextViews;
	TextView[] index2TextViews;
	TextView[] unit3TextViews;
	String status;
	LinearLayout[] statusLinears;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		indexNames = getArguments().getStringArray("indexNames");
		indexValues = getArguments().getStringArray("indexValue");
		indexUnits = getArguments().getStringArray("indexUnits");
		statusColor = getArguments().getInt("statusColor");
		rescolor = getArguments().getInt("rescolor");
		status = getArguments().getString("status");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newDataView = inflater.inflate(R.layout.fragment_newest_data,
				container, false);
		return newDataView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		preStatus(statusColor);
		// With null or empty names showIndex is skipped, so the rows keep whatever visibility the
		// layout gives them.
		if (indexNames != null && indexNames.length != 0) {
			showIndex();
		}
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		tv_status = (TextView)getActivity().findViewById(R.id.tv_status);
		tv_index1 = (TextView) getActivity().findViewById(R.id.tv_index1);
		tv_value1 = (TextView) getActivity().findViewById(R.id.tv_value1);
		tv_unit1 = (TextView) getActivity().findViewById(R.id.tv_unit1);
		tv_index2 = (TextView) getActivity().findViewById(R.id.tv_index2);
		tv_value2 = (TextView) getActivity().findViewById(R.id.tv_value2);
		tv_index2 = (TextView) getActivity().findViewById(R.id.tv_index2);
		tv_unit2 = (TextView) getActivity().findViewById(R.id.tv_unit2);
		tv_index3 = (TextView) getActivity().findViewById(R.id.tv_index3);
		tv_value3 = (TextView) getActivity().findViewById(R.id.tv_value3);
		tv_unit3 = (TextView) getActivity().findViewById(R.id.tv_unit3);
		index1 = (LinearLayout) getActivity().findViewById(R.id.index1);
		index2 = (LinearLayout) getActivity().findViewById(R.id.index2);
		index3 = (LinearLayout) getActivity().findViewById(R.id.index3);

		value1TextViews = new TextView[] { tv_value1, tv_value2, tv_value3 };
		index2TextViews = new TextView[] { tv_index1, tv_index2, tv_index3 };
		unit3TextViews = new TextView[] { tv_unit1, tv_unit2, tv_unit3 };
		statusLinears = new LinearLayout[] { index1, index2, index3 };
	}

	/**
	 * 显示检查记录
	 * */
	private void showIndex() {
		// All three rows are hidden first so that only rows with data reappear; with two names,
		// rows 0 and 1 become visible and row 2 stays gone.
		statusLinears[0].setVisibility(View.GONE);
		statusLinears[1].setVisibility(View.GONE);
		statusLinears[2].setVisibility(View.GONE);
		// indexNames may hold at most three entries, and indexValues and indexUnits at least as
		// many as indexNames, or the indexing below throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < indexNames.length; i++) {
			statusLinears[i].setVisibility(View.VISIBLE);

			value1TextViews[i].setText(indexValues[i]);
			index2TextViews[i].setText(indexNames[i]);
			unit3TextViews[i].setText(indexUnits[i]);
		}
	}
	/**
	 * 显示状态及其对应的颜色和背景
	 * @param statusColor 状态文字颜色资源
	 */
	private void preStatus(int statusColor) {
		tv_status.setText(status);
		// Both ids must name existing resources; getColor and getDrawable throw
		// Resources.NotFoundException otherwise.
		tv_status.setTextColor(getResources().getColor(statusColor));
		tv_status.setBackgroundDrawable(getResources().getDrawable(rescolor));
	}
}
