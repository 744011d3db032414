/*
 * Shows a button that opens a PopWheelView for adding a chart record of the type given in the
 * fragment arguments. onCreate turns the "type" int into a string through ChartTypeEnum and reads
 * "userId". onAttach requires the host activity to implement addCallBack, and that activity is
 * passed to every PopWheelView created here. onClick picks the PopWheelView variant by the type
 * string, and the step type first checks for a logged-in user.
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
import com.valdenia.family.activity.personinfo.chart.PopWheelView;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.Util;

/**
 * Description:添加记录fragment界面
 */
public class AddRecordFragment extends Fragment implements View.OnClickListener {
	// 新的记录按钮
	ImageView iv_cahrt_addrecord;
	// 接口回调
	addCallBack mAddCallBack;
	/**
	 * Set to true for weight, blood sugar, blood pressure and sleep, and to false for step and
	 * mood, then passed as the second PopWheelView argument; it keeps the value of the last click.
	 */
	boolean hasDialog = false;

	// 类型
	String type;
	// 用户id
	String userId;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here; a missing "type" key reads as 0.
		type = ChartTypeEnum.getValue(getArguments().getInt("type"));
		userId = getArguments().getString("userId");
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to an activity without addCallBack throws, so mAddCallBack is never null after
		// attach.
		if (activity instanceof addCallBack)
			mAddCallBack = (addCallBack)activity;
		else
			throw new IllegalStateException("没有实addCallBack接口");
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View newDataView = inflater.inflate(R.layout.activity_personinfo_chart_addrecord, container, false);
		return newDataView;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	//初始化视图
	private void initView() {
		// The button is looked up in the activity's views, not in the inflated fragment view,
		// after onViewCreated.
		iv_cahrt_addrecord = (ImageView)getActivity().findViewById(R.id.iv_cahrt_addrecord);
		iv_cahrt_addrecord.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		// A null type throws NullPointerException, and a type matching no case makes the click do
		// nothing.
		switch (type) {
			case "体重":
				hasDialog = true;
				PopWheelView popWeightDiaLog = new PopWheelView(getActivity(), hasDialog, ChartTypeEnum.WEIGHT.getIndex(), userId, mAddCallBack);
				break;
			case "血糖":
				hasDialog = true;
				PopWheelView popSugarDiaLog = new PopWheelView(getActivity(), hasDialog, ChartTypeEnum.BLOOD_SUGAR.getIndex(), userId, mAddCallBack);
				break;
			case "血压":
				hasDialog = true;
				PopWheelView popPriseDiaLog = new PopWheelView(getActivity(), hasDialog, ChartTypeEnum.BLOOD_PRESSURE.getIndex(), userId, mAddCallBack);
				break;
			case "睡眠":
				hasDialog = true;
				PopWheelView popSleepDiaLog = new PopWheelView(getActivity(), hasDialog, ChartTypeEnum.SLEEP.getIndex(), userId, mAddCallBack);
				break;
			case "计步":
				// Login is judged by the stored user id, not by the userId argument.
				SharePreferenceUtil sp = new SharePreferenceUtil(getActivity(), "");
				String loginUserId = sp.getUserId();
				if (Util.isNull(loginUserId)) {
					UserLoginDialog logDialog = new UserLoginDialog(getActivity());
					logDialog.setToActivity(null);
					logDialog.show();
				} else {
					hasDialog = false;
					TextView tatolStep = (TextView)getActivity().findViewById(R.id.tv_compute_sum);
					// The trimmed total from the activity's tv_compute_sum is passed to the step
					// PopWheelView as an extra argument.
					String allStep = tatolStep.getText().toString().trim();
					PopWheelView popStepDiaLog = new PopWheelView(getActivity(), hasDialog, ChartTypeEnum.STEP.getIndex(), userId, mAddCallBack, allStep);
				}
				break;
			case "心情":
				hasDialog = false;
				PopWheelView popMoodDiaLog = new PopWheelView(getActivity(), hasDialog, ChartTypeEnum.MOOD.getIndex(), userId, mAddCallBack);
				break;
		}
	}

	/**
	 * 回调接口
	 */
	public interface addCallBack {
		void onAddRecord();
	}
}
