/*
 * Shows one user's blood sugar history as a chart with a time-range picker, a panel for the latest
 * reading, an optional add-record panel, and a top bar that can trigger a server refresh. All
 * panels are fragments whose arguments are built here from local queries through
 * BloodSugarsContrlloer. The fields currentChoose and currentIndex remember the last range picked,
 * so UIUpdate can rerun the same query after a record is added or data is pulled. Unuploaded
 * records are sent on a background thread, and server results come back through the presenter
 * callbacks.
 */
package com.valdenia.family.activity.personinfo.chart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.chart.fragment.AddRecordFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartColorUtil;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartNewDataFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartTopFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartViewFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.TimeChooseChartFragment;
import com.valdenia.family.activity.personinfo.chart.timeline.ChartHistoryActivity;
import com.valdenia.family.bean.BloodSugarsBean;
import com.valdenia.family.controller.BloodSugarsContrlloer;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.BloodSugarPresenter;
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

public class BloodSugarsChartActivity extends BaseActivity implements AddRecordFragment.addCallBack,ChartTopFragment.OnRefresh,ChartViewFragment.CallBacks,TimeChooseChartFragment.CallBack,BloodSugarPresenter.BloodSugar{
	/**
	 * Parallel to times: label i goes with count times[i], so index 1 means the last 20 readings.
	 */
	private final String[] timeStrings = {"最近10次","最近20次","最近50次"};
	private final int[] times = {10,20,50};
	/**
	 * Month keys offered by the picker; a month-mode index selects one and is passed as-is to the
	 * month queries.
	 */
	private String[] monthStrings = DateUtil.getMonths();
	private BloodSugarsContrlloer bloodSugarsContrlloer;
	/**
	 * Holds "avg" and "max" for the range now charted; each query overwrites it.
	 */
	private Map<String, String> map;
	private String statusUnit = "mmol/L";
	private int rescolor;
	private String status;
	private final String[] legendsStrings = {"睡眠时长"};
	private final String[] indexNames = {"血        糖","测量状态"};
	/**
	 * Latest value and condition shown in the new-data panel, with statusColor, rescolor and
	 * status; initView and UIUpdate recompute them together.
	 */
	private String[] indexValues;
	private final String[] indexUnits = {"mmol/L",""};
	private int statusColor;
	/**
	 * Range mode: 1 is by count, 2 is the current week, 3 is by month. It starts at 1 to match the
	 * first load of times[0].
	 */
	private int currentChoose = 1;
	private int currentIndex = 0;
	private String userId;
	private Contrlloer contrlloer;
	private boolean isOwner;
	SharePreferenceUtil spUtil;
	
	/**
	 * Section selectors for the int overload of initFragment; CHART_INDEX has no case there,
	 * because the chart is built by the list overload.
	 */
	private final int TOP_INDEX = 1;
	private final int CHART_CHOOSE = 2;
	private final int CHART_INDEX = 3;
	private final int NEW_INDEX = 4;
	private final int ADD_INDEX = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodsugars_chart);
		SysApplication.getInstance().addActivity(this);
		
		// Must run before the queries below, because it sets userId and creates the controller
		// they use.
		initView();
		List<BloodSugarsBean> list = bloodSugarsContrlloer.findBloodSugarsByTimes(userId,times[0]);
		map = bloodSugarsContrlloer.getBloodSugarsAVG(0,userId,times[0]+"");
		// On recreation the fragment manager restores the fragments, so they are added only on a
		// first start.
		if (savedInstanceState == null) {
			initFragment(TOP_INDEX,false);
			initFragment(CHART_CHOOSE,false);
			initFragment(list, map,false);
			initFragment(NEW_INDEX,false);
			initFragment(ADD_INDEX,false);
		}
	}
	
	private void initView(){
		spUtil = new SharePreferenceUtil(this, "");
		// Assumes the starting intent carries extras; without them this throws.
		userId = this.getIntent().getExtras().getString("userId");
		isOwner = this.getIntent().getExtras().getBoolean("isOwner");
		bloodSugarsContrlloer = new BloodSugarsContrlloer(this);
		contrlloer = new Contrlloer(this);
		BloodSugarsBean bean = bloodSugarsContrlloer.findNewBloodSugars(userId);
		// A reading with no condition gets placeholder values and neutral colours instead of a
		// colour from ChartColorUtil.
		if (Util.isNotNull(bean.getCondition())) {
			indexValues = new String[]{bean.getValue(),bean.getCondition()};
			statusColor = ChartColorUtil.bloodSugarColorWithBloodSugar(bean.getValue(),bean.getCondition());
			rescolor = ChartColorUtil.bloodSugarResColorWithBloodSugar(bean.getValue(),bean.getCondition());
			status = ChartColorUtil.bloodSugarResultWithBloodSugar(bean.getValue(),bean.getCondition());
		} else {
			indexValues = new String[]{"一一","无"};
			statusColor = R.color.normal;
			rescolor = R.drawable.icon_circle_normal;
			status = "一一";
		}
	}
	
	/**
	 * Builds the arguments for one section and commits it. Each call commits its own transaction,
	 * even when no case adds anything (CHART_INDEX, or ADD_INDEX for a non-owner).
	 */
	private void initFragment(int which, boolean isReplace){
		Bundle bundle = new Bundle();
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (which) {
		case TOP_INDEX:
			ChartTopFragment topFragment = new ChartTopFragment();
			bundle.putString("chartTitle", ChartTypeEnum.BLOOD_SUGAR.getValue());
			bundle.putString("userId", userId);
			topFragment.setArguments(bundle);
			// Here isReplace true adds and false replaces, the reverse of the chart overload.
			if (isReplace) {
				transaction.add(R.id.chart_top_fragment, topFragment);
			} else {
				transaction.replace(R.id.chart_top_fragment, topFragment);
			}
			break;
		case CHART_CHOOSE:
			TimeChooseChartFragment timeChooseChartFragment = new TimeChooseChartFragment();
			bundle.putStringArray("timeStrings", timeStrings);
			bundle.putIntArray("times", times);
			bundle.putStringArray("monthStrings", monthStrings);
			timeChooseChartFragment.setArguments(bundle);
			transaction.add(R.id.chart_choose_fragment, timeChooseChartFragment);
			break;
		case NEW_INDEX:
			ChartNewDataFragment newDataFragment = new ChartNewDataFragment();
			bundle.putStringArray("indexNames", indexNames);
			bundle.putStringArray("indexValue", indexValues);
			bundle.putStringArray("indexUnits", indexUnits);
			bundle.putInt("statusColor", statusColor);
			bundle.putInt("rescolor", rescolor);
			bundle.putString("status", status);
			newDataFragment.setArguments(bundle);
			transaction.replace(R.id.chart_newdata_fragment, newDataFragment);
			break;
		case ADD_INDEX:
			// Only the owner of the record set gets the add-record panel.
			if (isOwner) {
				AddRecordFragment addRecordFragment = new AddRecordFragment();
				bundle.putInt("type", ChartTypeEnum.BLOOD_SUGAR.getIndex());
				bundle.putString("userId", userId);
				addRecordFragment.setArguments(bundle);
				transaction.add(R.id.chart_add_fragment, addRecordFragment);
			}
			break;
		default:
			break;
		}
		// Allows the commit even after the state is saved, since UIUpdate can run after a
		// background pull.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Rebuilds the chart panel from a list and its stats. The map must be non-null and should hold
	 * "avg" and "max".
	 */
	private void initFragment(List<BloodSugarsBean> list, Map<String, String> map,boolean isReplace){
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		ChartViewFragment chartViewFragment = new ChartViewFragment();
		bundle.putFloatArray("data", BloodSugarPresenter.preData(list));
		// Label format follows currentChoose, so callers must set currentChoose before calling
		// this.
		if (currentChoose == 3) {
			bundle.putStringArray("labels", ChartUtil.preLabelsForMonth(BloodSugarPresenter.getlabels(list)));
		} else if (currentChoose == 2) {
			bundle.putStringArray("labels", ChartUtil.preLabelsForWeek(BloodSugarPresenter.getlabels(list)));
		} else {
			bundle.putStringArray("labels", ChartUtil.preLabelsForTimes(BloodSugarPresenter.getlabels(list)));
		}
		bundle.putString("avg", map.get("avg"));
		bundle.putString("max", map.get("max"));
		bundle.putStringArray("legendsStrings", legendsStrings);
		bundle.putString("statusUnit", statusUnit);
		chartViewFragment.setArguments(bundle);
		if (isReplace) {
			transaction.replace(R.id.chart_view_fragment, chartViewFragment);
		} else {
			transaction.add(R.id.chart_view_fragment, chartViewFragment);
		}
		transaction.commitAllowingStateLoss();
	}
	/**
	 * 图形页面操作
	 */
	@Override
	public void onTimeChoose(int resId, int chooseType, int chooseValue) {
		// Starts empty, so an id or chooseType not handled below charts an empty list with the
		// previous map.
		List<BloodSugarsBean> list = new ArrayList<BloodSugarsBean>();
		switch (resId) {
		case R.id.tv_datatype2:
			list = bloodSugarsContrlloer.findBloodSugarsByWeek(userId);
			// The first argument of getBloodSugarsAVG is the range mode minus one: 0 for count, 1
			// for week, 2 for month. The week range takes no key.
			map = bloodSugarsContrlloer.getBloodSugarsAVG(1, userId, null);
			break;
		case R.id.tv_datatype3:
			list = bloodSugarsContrlloer.findBloodSugarsByMonth(userId, monthStrings[chooseValue]);
			map = bloodSugarsContrlloer.getBloodSugarsAVG(2, userId, monthStrings[chooseValue]);
			break;
		case R.id.tv_datatype1:
			list = bloodSugarsContrlloer.findBloodSugarsByTimes(userId, times[chooseValue]);
			map = bloodSugarsContrlloer.getBloodSugarsAVG(0, userId, times[chooseValue]+"");
			break;
		// The arrow buttons only page through count or month ranges; chooseType 2 leaves the list
		// empty.
		case R.id.btn_chooseLeft:
			if (chooseType == 1) {
				// chooseValue must be a valid index into times here, and into monthStrings in
				// month mode.
				list = bloodSugarsContrlloer.findBloodSugarsByTimes(userId, times[chooseValue]);
				map = bloodSugarsContrlloer.getBloodSugarsAVG(0, userId, times[chooseValue]+"");
			} else if (chooseType == 3) {
				list = bloodSugarsContrlloer.findBloodSugarsByMonth(userId, monthStrings[chooseValue]);
				map = bloodSugarsContrlloer.getBloodSugarsAVG(2, userId, monthStrings[chooseValue]);
			}
			break;
		case R.id.btn_chooseRight:
			if (chooseType == 1) {
				list = bloodSugarsContrlloer.findBloodSugarsByTimes(userId, times[chooseValue]);
				map = bloodSugarsContrlloer.getBloodSugarsAVG(0, userId, times[chooseValue]+"");
			} else if (chooseType == 3) {
				list = bloodSugarsContrlloer.findBloodSugarsByMonth(userId, monthStrings[chooseValue]);
				map = bloodSugarsContrlloer.getBloodSugarsAVG(2, userId, monthStrings[chooseValue]);
			}
		default:
			break;
		}
		// Saved so UIUpdate can repeat this range later.
		currentChoose = chooseType;
		currentIndex = chooseValue;
		initFragment(list, map, true);
	}

	/**
	 * Reloads the chart for the saved range and the latest-reading panel, but only while this
	 * activity is running.
	 */
	public void UIUpdate() {
		if (Util.isActivityRunning(this, this.getClass().getName())) {
			Bundle bundle = new Bundle();
			List<BloodSugarsBean> list = new ArrayList<BloodSugarsBean>();
			ChartViewFragment chartViewFragment = new ChartViewFragment();
			if (currentChoose == 1) {
				list = bloodSugarsContrlloer.findBloodSugarsByTimes(userId, times[currentIndex]);
				map = bloodSugarsContrlloer.getBloodSugarsAVG(0, userId, times[currentIndex]+"");
			} else if (currentChoose == 2) {
				list = bloodSugarsContrlloer.findBloodSugarsByWeek(userId);
				map = bloodSugarsContrlloer.getBloodSugarsAVG(1, userId, null);
			} else {
				list = bloodSugarsContrlloer.findBloodSugarsByMonth(userId, monthStrings[currentIndex]);
				map = bloodSugarsContrlloer.getBloodSugarsAVG(2, userId, monthStrings[currentIndex]);
			}
			initFragment(list, map, true);
			
			BloodSugarsBean bean = bloodSugarsContrlloer.findNewBloodSugars(userId);
			if (Util.isNotNull(bean.getCondition())) {
				indexValues = new String[]{bean.getValue(),bean.getCondition()};
				statusColor = ChartColorUtil.bloodSugarColorWithBloodSugar(bean.getValue(),bean.getCondition());
				rescolor = ChartColorUtil.bloodSugarResColorWithBloodSugar(bean.getValue(),bean.getCondition());
				status = ChartColorUtil.bloodSugarResultWithBloodSugar(bean.getValue(),bean.getCondition());
			} else {
				indexValues = new String[]{"一一","无"};
				statusColor = R.color.normal;
				rescolor = R.drawable.icon_circle_normal;
				status = "一一";
			}
			// The new-data case always replaces, so the old panel is swapped for one built from
			// the refreshed fields.
			initFragment(NEW_INDEX, true);
		}
	}

	/**
	 * Opens the history timeline for blood sugar, passing the user and a display unit label.
	 */
	@Override
	public void onChartOnCilck() {
		Intent intent = new Intent(this, ChartHistoryActivity.class);
		Bundle b = new Bundle();
		b.putInt("type", ChartTypeEnum.BLOOD_SUGAR.getIndex());
		b.putString("userId", userId);
		b.putString("unit", "单位：血糖（mmol/L）");
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void onAddRecord() {
		// Refreshes first so the record just saved locally appears before any upload.
		UIUpdate();
		// Read on the UI thread and made final so the worker thread can use it. With no network,
		// nothing is sent here.
		final List<BloodSugarsBean> beans = bloodSugarsContrlloer.findUnUploadBloodSugars(userId);
		if (Util.NetworkAvailable(this)) {
			new Thread(){
				@Override
				public void run() {
					super.run();
					List<Map<String, Object>> lists = new ArrayList<Map<String,Object>>();
					// Each unuploaded record becomes a map with the four request keys.
					for (int i = 0; i < beans.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("userId", beans.get(i).getUser_id());
						map.put("bloodSugarsValue", beans.get(i).getValue());
						map.put("conditions", beans.get(i).getCondition());
						map.put("createDate", beans.get(i).getCreate_date());
						lists.add(map);
					}
					// Passes this activity as the BloodSugarPresenter.BloodSugar callback.
					BloodSugarPresenter.requestBloodSugar(BloodSugarsChartActivity.this, contrlloer, userId, RequestUrl.bloodSugarUrl, lists, BloodSugarsChartActivity.this);
				}
			}.start();
		}
	}

	@Override
	public void OnRefresh() {
		// A pull needs both a stored user id and a network connection.
		if (Util.isNotNull(spUtil.getUserId()) && Util.isNetworkAvailable(this)) {
			// The last update time for this type and user is sent to the presenter with the
			// request.
			String update_time = contrlloer.findUpdateTimeByType(ChartTypeEnum.BLOOD_SUGAR.getIndex(),userId);
			BloodSugarPresenter.getBloodSugar(this, contrlloer, bloodSugarsContrlloer, userId, RequestUrl.getBloodSugarUrl, update_time, this);
		}
	}
	
	@Override
	public void onDataPulled(boolean isSuccess) {
		// A failed pull leaves the screen as it is.
		if (isSuccess) {
			UIUpdate();
		}
	}

	@Override
	public void onDataPushed(boolean isSuccess) {
		// A failed push shows no message.
		if (isSuccess) {
			UIUtil.toast(this, "血糖数据保存成功", true);
		}
	}
	
	@Override
	public void onResume() {
        super.onResume();
		// Paired with MobclickAgent.onPause so analytics can time the session on this screen.
		MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
