/*
 * Shows a person's step-count chart screen, built from fragments for the header, range picker,
 * line chart, latest reading and an add-record form. Data is read from the local store through the
 * step controller, turned into chart arrays and labels, and passed to each fragment as Bundle
 * arguments. The selected range, kept in currentChoose and currentIndex, is shared by every later
 * chart reload. Adding a record, pulling remote data or picking a range each ends in a chart
 * refresh. Uploads and pulls run on plain threads and report back through the step presenter
 * callbacks.
 */
package com.valdenia.family.activity.personinfo.chart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.fragment.AddRecordFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartColorUtil;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartNewDataFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartTopFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartViewFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.TimeChooseChartFragment;
import com.valdenia.family.activity.personinfo.chart.timeline.ChartHistoryActivity;
import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.StepBean;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.controller.StepContrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.StepPresenter;
import com.valdenia.family.util.ChartUtil;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  
* @Description 计步图表页面
*/
public class StepChartActivity extends AppCompatActivity implements
		AddRecordFragment.addCallBack, ChartTopFragment.OnRefresh, ChartViewFragment.CallBacks,
		TimeChooseChartFragment.CallBack, StepPresenter.Step {
	private StepContrlloer stepContrlloer;
	private Contrlloer contrlloer;
	SharePreferenceUtil spUtil; 
	private String userId;
	private Boolean isOwner;
	
	/**
	 * Parallel to times: position i labels the count times[i], and currentIndex indexes both when
	 * the range type is 1.
	 */
	private final String[] timeStrings = { "最近10次", "最近20次", "最近50次" };
	private final int[] times = { 10, 20, 50 };
	/**
	 * Indexed by currentIndex when the range type is 3 and passed to the month query.
	 */
	private String[] monthStrings = DateUtil.getMonths();
	private String[] legendsStrings = { "步数" };
	private String statusUnit = "步";
	
	private String[] indexNames = { "今日总步数" };
	/**
	 * These four values are filled by initView and refreshed by UIUpdate before the new-data
	 * fragment is rebuilt.
	 */
	private String[] indexValues;
	private int statusColor;
	private int rescolor;
	private String status;
	private String[] indexUnits = { "步" };
	
	
	/**
	 * Range type: 1 is the last N records, 2 is the last week, anything else is treated as a
	 * month. The defaults 1 and 0 match the first load of times[0] = 10 records.
	 */
	private int currentChoose = 1;
	private int currentIndex = 0;
	
	/**
	 * Codes telling initFragment(int, boolean) which non-chart fragment to build.
	 */
	private final int TOP_INDEX = 1;
	private final int CHART_CHOOSE =2;
	private final int CHART_INDEX =3;
	private final int NEW_INDEX = 4;
	private final int ADD_INDEX = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		getSupportActionBar().hide();
		setContentView(R.layout.activity_chart);
		// Must run before the query below, because it sets userId and stepContrlloer.
		initView();
		SysApplication.getInstance().addActivity(this);
		// The query runs on every creation, but the chart is built only on first creation.
		List<ChartBean> list = stepContrlloer.findStepByTimes(userId, times[0]);
		// After a recreation the fragment manager restores the fragments itself, so they are built
		// only when there is no saved state.
		if (savedInstanceState == null) {
			initFragment( TOP_INDEX, false);
			initFragment(CHART_CHOOSE, false);
			initFragment(list, false);
			initFragment(NEW_INDEX, false);
			initFragment(ADD_INDEX, false);
		}
	}
	/**
	 * Requires the launching Intent to carry extras holding userId and isOwner, or getExtras()
	 * returns null here.
	 */
	private void initView() {
		spUtil = new SharePreferenceUtil(StepChartActivity.this,"");
		userId =getIntent().getExtras().getString("userId");
		isOwner =getIntent().getExtras().getBoolean("isOwner");
		stepContrlloer = new StepContrlloer(this);
		contrlloer = new Contrlloer(this);
		ChartBean bean = stepContrlloer.findNewStep(userId);
		// With a latest reading, its text drives value, colour, icon and status; without one,
		// every field falls back to the dash string and the default colour and icon.
		if(bean.getData()!=null){
			indexValues = new String[] { bean.getData()};
			statusColor = ChartColorUtil.stepColorWithStep(bean.getData());
			rescolor = ChartColorUtil.stepResColorWithStep(bean.getData());
			status = ChartColorUtil.stepResultWithStep(bean.getData());
		}else{
			indexValues = new String[] {"一一"};
			statusColor =R.color.normal;
			rescolor =R.mipmap.status_w;
			status = "一一";
		}
	}
	

	/**
	 * 添加fragment页面(不包含图表)
	 * 
	 * @param type
	 *            1 top 2 中间选择
	 */

	private void initFragment(int type, boolean replace) {
		Bundle bundle = new Bundle();
		// 获得fragment的管理者
		FragmentManager fragmentManager = getSupportFragmentManager();
		// 开启事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 数据共享
		switch (type) {
		case TOP_INDEX:
			ChartTopFragment topFragment = new ChartTopFragment();
			bundle.putString("chartTitle", ChartTypeEnum.STEP.getValue());
			bundle.putString("userId", userId);
			topFragment.setArguments(bundle);
			if(replace){
				transaction.add(R.id.frag_top, topFragment);
			}else{
				transaction.replace(R.id.frag_top, topFragment);
			}
			break;
		case CHART_CHOOSE:
			TimeChooseChartFragment timeChooseChartFragment = new TimeChooseChartFragment();
			bundle.putStringArray("timeStrings", timeStrings);
			bundle.putIntArray("times", times);
			bundle.putStringArray("monthStrings", monthStrings);
			bundle.putStringArray("legendsStrings", legendsStrings);
			timeChooseChartFragment.setArguments(bundle);
			transaction.add(R.id.time_choose, timeChooseChartFragment);
			break;
		case NEW_INDEX:
			// 新数据
			ChartNewDataFragment newDataFragment = new ChartNewDataFragment();
			bundle.putStringArray("indexNames", indexNames);
			bundle.putStringArray("indexValue", indexValues);
			bundle.putStringArray("indexUnits", indexUnits);
			bundle.putInt("statusColor", statusColor);
			bundle.putInt("rescolor", rescolor);
			bundle.putString("status", status);
			newDataFragment.setArguments(bundle);
			transaction.replace(R.id.frag_new_data, newDataFragment);
			break;
		case ADD_INDEX:
			// Only the owner of the data gets the add-record form; for others no fragment is put
			// in that container.
			if (isOwner) {
				AddRecordFragment addRecordFragment = new AddRecordFragment();
				// 图表类型
				bundle.putInt("type", ChartTypeEnum.STEP.getIndex());
				bundle.putString("userId", userId);
				addRecordFragment.setArguments(bundle);
				// 添加
				transaction.add(R.id.frag_add, addRecordFragment);
			}
			break;
		default:
			break;
		}
		// The transaction is committed only while this activity is running; otherwise it is
		// dropped. Allowing state loss lets the commit pass after state has been saved.
		if (Util.isActivityRunning(this, this.getClass().getName())) {
	            transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * 添加图表相关fragment
	 * 
	 * @param list
	 *            图表数据
	 * @param replace
	 *            是否替换已有图表
	 */
	private void initFragment(List<ChartBean> list, boolean replace) {
		Map<String, String> maps = new HashMap<String, String>();
		// 获得fragment的管理者
		FragmentManager fragmentManager = getSupportFragmentManager();
		// 开启事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 数据共享
		Bundle bundle = new Bundle();
		ChartViewFragment chartViewFragment = new ChartViewFragment();
		// 得到折线数据
		float[] datas = StepPresenter.preData(list);
		bundle.putFloatArray("data", datas);
		// 得到label
		if (currentChoose == 3) {
			bundle.putStringArray("labels", ChartUtil
					.preLabelsForMonth(StepPresenter.getlabels(list)));
		} else if (currentChoose == 2) {
			bundle.putStringArray("labels", ChartUtil
					.preLabelsForWeek(StepPresenter.getlabels(list)));
		} else {
			bundle.putStringArray("labels", ChartUtil
					.preLabelsForTimes(StepPresenter.getlabels(list)));
		}
		// 得到最大值和平均值
		if (Util.isNotNull(datas)) {
			maps = ChartUtil.preLabelsMaxAndAvg(datas);
		}
		bundle.putString("avg", maps.get("avg"));
		bundle.putString("max", maps.get("max"));
		bundle.putString("statusUnit", statusUnit);
		// 当前选择及序号
		bundle.putString("currentChoose", "" + currentChoose);
		bundle.putString("currentIndex", "" + currentIndex);
		chartViewFragment.setArguments(bundle);
		// replace is false only for the first build in onCreate; every reload replaces the
		// existing chart.
		if (replace) {
			transaction.replace(R.id.chart_view, chartViewFragment);
		} else {
			transaction.add(R.id.chart_view, chartViewFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	// 时间按钮点击事件实现
	@Override
	public void onTimeChoose(int id, int type, int index) {
		Bundle bundle = new Bundle();
		List<ChartBean> list = new ArrayList<ChartBean>();
		ChartViewFragment chartViewFragment = new ChartViewFragment();
		// 获取数据库中的数据
		switch (id) {
		// 最近x次
		case R.id.tv_datatype1:
			list = stepContrlloer.findStepByTimes(userId, times[index]);
			break;
		// 最近一周
		case R.id.tv_datatype2:
			list = stepContrlloer.findStepByWeek(userId);
			break;
		// 最近一月
		case R.id.tv_datatype3:
			list = stepContrlloer.findStepByMonth(userId, monthStrings[index]);
			break;
		case R.id.btn_chooseLeft:
			if (type == 1) {
				list = stepContrlloer.findStepByTimes(userId, times[index]);
			} else if (type == 3) {
				list = stepContrlloer.findStepByMonth(userId, monthStrings[index]);
			}
			break;
		case R.id.btn_chooseRight:
			if (type == 1) {
				list = stepContrlloer.findStepByTimes(userId, times[index]);
			} else if (type == 3) {
				list = stepContrlloer.findStepByMonth(userId, monthStrings[index]);
			}
			break;
		default:
			break;
		}
		// Stored before the rebuild because initFragment reads currentChoose to pick the label
		// format, and UIUpdate reuses both values to repeat this query.
		currentChoose = type;
		currentIndex = index;
		initFragment(list, true);
	}

	// 更新页面信息
	public void UIUpdate() {
		if (Util.isActivityRunning(this, this.getClass().getName())) {
			Bundle bundle = new Bundle();
			List<ChartBean> list = new ArrayList<ChartBean>();
			ChartViewFragment chartViewFragment = new ChartViewFragment();
			// 获取数据库中的数据
			if (currentChoose == 1) {
				list = stepContrlloer
						.findStepByTimes(userId, times[currentIndex]);
			} else if (currentChoose == 2) {
				list = stepContrlloer.findStepByWeek(userId);
			} else {
				list = stepContrlloer.findStepByMonth(userId,
						monthStrings[currentIndex]);
			}
			initFragment(list, true);
			// The index fields are updated before the NEW_INDEX rebuild so the fragment receives
			// the new values.
			ChartBean bean = stepContrlloer.findNewStep(userId);
			if(bean.getData()!=null){
				indexValues = new String[] { bean.getData()};
				statusColor = ChartColorUtil.stepColorWithStep(bean.getData());
				rescolor = ChartColorUtil.stepResColorWithStep(bean.getData());
				status = ChartColorUtil.stepResultWithStep(bean.getData());
			}else{
				indexValues = new String[] {"一一"};
				statusColor =R.color.normal;
				rescolor =R.mipmap.status_w;
				status = "一一";
			}
			initFragment(NEW_INDEX, true);

		}
	}

	@Override
	public void onAddRecord() {
		// 刷新页面
		UIUpdate();

		// 网络可用时上传
		if (Util.NetworkAvailable(this)) {
			// A separate thread keeps the local query and the upload off the UI thread.
			new Thread() {
				public void run() {
					super.run();
					// 得到未上传的数据
					List<StepBean> beans = stepContrlloer.findStepUnUpload(userId);
					// 上传步数
					StepPresenter.requestStep(StepChartActivity.this, contrlloer, userId,
							RequestUrl.stepUrl, beans,StepChartActivity.this);
				}
			}.start();
		}
	}

	/**
	 * Opens the history list for step records, passing the chart type, the user and a unit
	 * caption.
	 */
	@Override
	public void onChartOnCilck() {
		// 跳转到历史记录页面
		Intent intent = new Intent(StepChartActivity.this,
				ChartHistoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", ChartTypeEnum.STEP.getIndex());
		bundle.putString("userId", userId);
		bundle.putString("unit","单位:（计步）步");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
 	public void OnRefresh() {
		if (Util.isNotNull(spUtil.getUserId())
				&& Util.isNetworkAvailable(StepChartActivity.this)) {
			new Thread() {
				public void run() {
					super.run();
					String update_time = contrlloer.findUpdateTimeByType(
							ChartTypeEnum.STEP.getIndex(), userId);
					// 拉取计步
					StepPresenter.getStep(StepChartActivity.this, stepContrlloer,
							userId, RequestUrl.getStepUrl, update_time,StepChartActivity.this);
				}

			}.start();
		}
	}

	@Override
	public void onDataPulled(boolean flag) {
		// Only a successful pull redraws; a failed pull leaves the screen unchanged.
		if (flag) {
			// 刷新页面
			UIUpdate();
		}
	}
	@Override
	public void onDataPushed(boolean flag) {
		// Success shows a toast; a failed upload shows nothing.
		if(flag){
			UIUtil.toast(StepChartActivity.this, "计步数据保存成功", true);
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
}
