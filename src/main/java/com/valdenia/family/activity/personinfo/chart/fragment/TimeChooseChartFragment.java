/*
 * Lets the user choose how a chart groups its records (by single record, by week or by month) and
 * step through time periods, reporting every choice to the host activity. The period labels, the
 * starting mode and the starting index come from the arguments in onCreate. initView wires three
 * mode buttons and two arrow buttons to one listener class that dispatches on the clicked view's
 * id. The listener keeps the mode in currentChoose and keeps separate positions for record mode
 * and month mode, so switching modes returns to the last position in each. The host must implement
 * CallBack and receives the view id, the mode and the index.
 */
package com.valdenia.family.activity.personinfo.chart.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdenia.family.R;

public class TimeChooseChartFragment extends Fragment {

	LinearLayout ll_timeChoose;
	RadioButton tv_datatype1, tv_datatype2, tv_datatype3;
	TextView tv_selectTime;
	ImageView btn_chooseLeft, btn_chooseRight;
	String timeStrings[];
	String[] monthStrings;
	CallBack mCallBack;
	/**
	 * currentChoose is 1 for records, 2 for week view and 3 for month view; currentTimeIndex
	 * indexes timeStrings and currentMonthIndex indexes monthStrings.
	 */
	int times[], currentChoose = 1, currentTimeIndex = 0,
			currentMonthIndex = 0;
	RadioButton[] datatypes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timeStrings = getArguments().getStringArray("timeStrings");
		times = getArguments().getIntArray("times");
		monthStrings = getArguments().getStringArray("monthStrings");
		// When currentChoose is given, currentIndex must also be given as a number, or parseInt
		// throws NumberFormatException; mode 2 ignores the index. Example: currentChoose "3" with
		// currentIndex "2" sets currentMonthIndex to 2.
		if(getArguments().getString("currentChoose")!=null){
			currentChoose = Integer.parseInt(getArguments().getString("currentChoose"));
			if(currentChoose == 1){
				currentTimeIndex = Integer.parseInt(getArguments().getString("currentIndex"));
			}else if(currentChoose == 3){
				currentMonthIndex = Integer.parseInt(getArguments().getString("currentIndex"));
			}
		}
		if(getArguments().getString("currentIndex")!=null){
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newDataView = inflater.inflate(R.layout.fragment_time_choose,
				container, false);
		return newDataView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof CallBack) {
			mCallBack = (CallBack) activity;
		} else {
			throw new IllegalStateException("没有实CallBack接口");
		}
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
		ll_timeChoose = (LinearLayout) getActivity().findViewById(
				R.id.ll_timeChoose);
		tv_selectTime = (TextView) getActivity().findViewById(
				R.id.tv_selectTime);
		tv_datatype1 = (RadioButton) getActivity().findViewById(
				R.id.tv_datatype1);
		tv_datatype2 = (RadioButton) getActivity().findViewById(
				R.id.tv_datatype2);
		tv_datatype3 = (RadioButton) getActivity().findViewById(
				R.id.tv_datatype3);
		btn_chooseLeft = (ImageView) getActivity().findViewById(
				R.id.btn_chooseLeft);
		btn_chooseRight = (ImageView) getActivity().findViewById(
				R.id.btn_chooseRight);
		ll_timeChoose.setVisibility(View.VISIBLE);
		// timeStrings must be non-empty and currentTimeIndex within its bounds, or this throws.
		tv_selectTime.setText(timeStrings[currentTimeIndex]);

		datatypes = new RadioButton[] { tv_datatype1, tv_datatype2, tv_datatype3 };
		tv_datatype1.setText("按次显示");
		tv_datatype2.setText("周视图");
		tv_datatype3.setText("月视图");

		// Each listener dispatches on the clicked view's id, so the argument passed here does not
		// choose the action.
		tv_datatype1.setOnClickListener(new onClickListener(0));
		tv_datatype2.setOnClickListener(new onClickListener(1));
		tv_datatype3.setOnClickListener(new onClickListener(2));
		btn_chooseLeft.setOnClickListener(new onClickListener(-1));
		btn_chooseRight.setOnClickListener(new onClickListener(-1));
	}

	private class onClickListener implements View.OnClickListener {

		private int index = 0;

		public onClickListener(int index2) {
			this.index = index2;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_datatype1:// 按次显示
				currentChoose = 1;
				ll_timeChoose.setVisibility(View.VISIBLE);
				// Returns to the record position kept from earlier, not to index 0.
				tv_selectTime.setText(timeStrings[currentTimeIndex]);

				mCallBack.onTimeChoose(R.id.tv_datatype1, 1, currentTimeIndex);
				break;
			case R.id.tv_datatype2:// 周视图
				currentChoose = 2;
				// INVISIBLE rather than GONE keeps the arrow row's space, so the layout does not
				// shift between modes.
				ll_timeChoose.setVisibility(View.INVISIBLE);
				// Week view always reports index 1 and moves no position.
				mCallBack.onTimeChoose(R.id.tv_datatype2, 2, 1);
				break;
			case R.id.tv_datatype3:// 月视图
				currentChoose = 3;
				ll_timeChoose.setVisibility(View.VISIBLE);
				tv_selectTime.setText(monthStrings[currentMonthIndex]);
				mCallBack.onTimeChoose(R.id.tv_datatype3, 3, currentMonthIndex);
				break;
			case R.id.btn_chooseLeft:// 左边切换
				// In week mode (2) neither arrow changes anything, and no callback fires.
				if (currentChoose == 1) {
					// Record mode clamps at 0; the callback fires even when the index did not
					// move.
					if (currentTimeIndex > 0) {
						currentTimeIndex--;
					}
					tv_selectTime.setText(timeStrings[currentTimeIndex]);
					mCallBack.onTimeChoose(R.id.btn_chooseLeft, 1, currentTimeIndex);
				} else if (currentChoose == 3) {
					// In month mode the left arrow moves to a higher index, capped at the last
					// entry; for example, with three months and index 2 it stays at 2.
					if (currentMonthIndex < monthStrings.length - 1) {
						currentMonthIndex++;
					}
					tv_selectTime.setText(monthStrings[currentMonthIndex]);
					mCallBack.onTimeChoose(R.id.btn_chooseLeft, 3, currentMonthIndex);

				}
				break;
			case R.id.btn_chooseRight:// 右边切换
				if (currentChoose == 1) {
					// Example: with four time strings and index 3, a click keeps 3, shows
					// timeStrings[3] and still reports it.
					if (currentTimeIndex < timeStrings.length - 1) {
						currentTimeIndex++;
					}
					tv_selectTime.setText(timeStrings[currentTimeIndex]);
					mCallBack.onTimeChoose(R.id.btn_chooseRight, 1, currentTimeIndex);

				} else if (currentChoose == 3) {
					// In month mode the right arrow moves toward index 0, the reverse of its
					// direction in record mode.
					if (currentMonthIndex > 0) {
						currentMonthIndex--;
					}
					tv_selectTime.setText(monthStrings[currentMonthIndex]);
					mCallBack.onTimeChoose(R.id.btn_chooseRight, 3, currentMonthIndex);
				}
				break;
			default:
				break;
			}
		}
	}

	public static interface CallBack {
		/**
		 * 时间选择回调
		 * 
		 * @param viewId
		 *            当前点击的控件的id
		 *@param currentChoose 当前选择
		 *@param currentTimeIndex 当前时间索引
		 * */
		public void onTimeChoose(int viewId, int currentChoose, int currentTimeIndex);

	}
}
