/*
 * Shows one user's blood-pressure readings as a chart screen built from fragments. Its data comes
 * from the local store through BloodPerssureContrlloer, using the userId and isOwner flag read
 * from the launching intent. On a fresh start, onCreate builds the top bar, the time chooser, the
 * chart, the latest-reading panel and, for owners only, the add-record form. Time-chooser
 * callbacks run a new query and replace the chart, saving the choice in currentChoose and
 * currentIndex so that UIUpdate can repeat it. Adding a record uploads readings not yet sent on a
 * background thread, while a refresh downloads newer readings, stores them and calls UIUpdate.
 */
package com.valdenia.family.activity.personinfo.chart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.chart.fragment.AddRecordFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartColorUtil;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartNewDataFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartTopFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartViewFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.TimeChooseChartFragment;
import com.valdenia.family.activity.personinfo.chart.timeline.ChartHistoryActivity;
import com.valdenia.family.bean.BloodPerssureBean;
import com.valdenia.family.bean.BloodPerssureBeans;
import com.valdenia.family.controller.BloodPerssureContrlloer;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.enums.BloodPressureEunm;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.BloodPressurePresenter;
import com.valdenia.family.util.ChartUtil;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodPressureChartActivity extends BaseActivity implements
        AddRecordFragment.addCallBack, ChartTopFragment.OnRefresh,
        ChartViewFragment.CallBacks, TimeChooseChartFragment.CallBack {
	/**
	 * Labels for the count-based ranges, paired by index with times, so label 0 goes with 10
	 * readings.
	 */
	private final String[] timeStrings = new String[] { "最近10次", "最近20次",
			"最近50次" };
	private final int[] times = new int[] { 10, 20, 50 };
	private Contrlloer contrlloer;
	private String userId;
	private String[] indexValues;
	/**
	 * Same order as indexNames and as indexValues, which is built as high pressure, low pressure,
	 * pulse.
	 */
	private final String[] indexUnits = new String[] { "mmHg", "mmHg", "次/分钟" };
    private Boolean isOwner;
	private final String[] legendsStrings = new String[] { "收缩压", "舒张压" };
	private final String statusUnit = "mmHg";
	/**
	 * Range type of the shown chart: 2 is the week query, 3 a month query, and 1 or any other
	 * value besides 2 and 3 the count query in initFragment's label choice. currentIndex indexes
	 * times for type 1 and monthStrings for type 3.
	 */
	int currentChoose = 1;
	int currentIndex = 0;
	private BloodPerssureContrlloer bloodPerssureContrlloer;
	private final String[] indexNames = new String[] { "收缩压", "舒张压", "脉     搏" };
	/**
	 * Month keys passed to the chooser; chooseValue and currentIndex index into this array for
	 * month queries.
	 */
	private String[] monthStrings = DateUtil.getMonths();
	private String status = "正常";
	/**
	 * statusColor holds a color resource and rescolor a drawable resource, as the fallback values
	 * in initView show.
	 */
	int statusColor,rescolor;
	SharePreferenceUtil spUtil;
	/**
	 * Result of the last average query; only its "avg" and "max" entries are read, when the chart
	 * is built.
	 */
	private Map<String, String> map;
	/**
	 * Selectors for initFragment(int, boolean); CHART_INDEX is not handled by that switch, since
	 * the chart has its own overload.
	 */
	private final int TOP_INDEX = 1, CHART_CHOOSE = 2, CHART_INDEX = 3,
			NEW_INDEX = 4, ADD_INDEX = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodpressure_chart);
		// Registers this screen with the application-wide activity list.
		SysApplication.getInstance().addActivity(this);
		// Must run before the fragments are built, because it sets userId, isOwner, the
		// controllers and the latest-reading values they read.
		initView();
		// On recreation the FragmentManager restores the existing fragments, so they are only
		// created on a fresh start.
		if (savedInstanceState == null) {
			initFragment(TOP_INDEX, false);
			initFragment(CHART_CHOOSE, false);
			List<BloodPerssureBean> list = bloodPerssureContrlloer
					.findBloodPerssureByTimes(userId, times[0]);
			// Mode 0 selects a count-based average, with the count passed as text, here "10";
			// onTimeChoose uses 1 for week and 2 for month.
			map = bloodPerssureContrlloer.getBloodPerssuresAVG(0,userId, times[0]+"");
			initFragment(list, map, false);
			initFragment(NEW_INDEX, false);
			initFragment(ADD_INDEX, false);
		}
	}
	/**
	 * Builds one non-chart fragment in its own transaction; the passed arguments are copied into a
	 * Bundle when the fragment is created, so later field changes need a new fragment.
	 */
	private void initFragment(int which, boolean isReplace) {
		Bundle bundle = new Bundle();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		switch (which) {
		case TOP_INDEX:
			ChartTopFragment topFragment = new ChartTopFragment();
			bundle.putString("chartTitle",
					ChartTypeEnum.BLOOD_PRESSURE.getValue());
			bundle.putString("userId", userId);
			topFragment.setArguments(bundle);
			if (isReplace)
				transaction.add(R.id.chart_top_fragment, topFragment);
			else
				transaction.replace(R.id.chart_top_fragment, topFragment);
			break;
		case CHART_CHOOSE:
			TimeChooseChartFragment timeChooseChartFragment = new TimeChooseChartFragment();
			bundle.putStringArray("timeStrings", timeStrings);
			bundle.putIntArray("times", times);
			bundle.putStringArray("monthStrings", monthStrings);
			timeChooseChartFragment.setArguments(bundle);
			transaction.add(R.id.chart_choose_fragment,
					timeChooseChartFragment);
			break;
		case NEW_INDEX:
			ChartNewDataFragment newDataFragment = new ChartNewDataFragment();
			bundle.putStringArray("indexNames", indexNames);
			bundle.putStringArray("indexValue", indexValues);
			bundle.putStringArray("indexUnits", indexUnits);
			bundle.putInt("statusColor",statusColor);
			bundle.putInt("rescolor",rescolor);
			bundle.putString("status", status);
			newDataFragment.setArguments(bundle);
			// The latest-reading panel is always swapped in by replace, whatever isReplace says,
			// so UIUpdate can rebuild it repeatedly.
			transaction.replace(R.id.chart_newdata_fragment, newDataFragment);
			break;
		case ADD_INDEX:
			// Non-owners get no add-record form, so they can only view data.
			if (isOwner) {
				AddRecordFragment addFragment = new AddRecordFragment();
				bundle.putInt("type", ChartTypeEnum.BLOOD_PRESSURE.getIndex());
				bundle.putString("userId", userId);
				addFragment.setArguments(bundle);
				transaction.add(R.id.chart_add_fragment, addFragment);
			}
			break;
		}
		// Commits even after the state has been saved, avoiding an IllegalStateException; a change
		// committed that late can be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}
	/**
	 * Creates a new chart fragment from a list of readings and its average map. Both data series,
	 * the labels, the average, the maximum, the legend and the unit all go into its arguments.
	 */
	private void initFragment(List<BloodPerssureBean> list,
			Map<String, String> map, boolean isReplace) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Bundle bundle = new Bundle();
		ChartViewFragment chartViewFragment = new ChartViewFragment();
		// The first series uses preData and the second preData1, matching the two legend entries
		// for systolic and diastolic pressure.
		bundle.putFloatArray("data", BloodPressurePresenter.preData(list));
		bundle.putFloatArray("data1", BloodPressurePresenter.preData1(list));
		// Labels are formatted by range type: month labels for 3, week labels for 2, and count
		// labels otherwise.
		if (currentChoose == 3) {
			bundle.putStringArray("labels",
					ChartUtil.preLabelsForMonth(BloodPressurePresenter.getlabels(list)));
		} else if (currentChoose == 2) {
			bundle.putStringArray("labels",
					ChartUtil.preLabelsForWeek(BloodPressurePresenter.getlabels(list)));
		} else {
			bundle.putStringArray("labels",
					ChartUtil.preLabelsForTimes(BloodPressurePresenter.getlabels(list)));
		}
		bundle.putString("avg", map.get("avg"));
		bundle.putString("max", map.get("max"));
		bundle.putStringArray("legendsStrings", legendsStrings);
		bundle.putString("statusUnit", statusUnit);
		chartViewFragment.setArguments(bundle);
		if (isReplace)
			transaction.replace(R.id.chart_view_fragment, chartViewFragment);
		else
			transaction.add(R.id.chart_view_fragment, chartViewFragment);
		// If the activity is no longer running, the transaction is dropped without being
		// committed.
		if (!Util.isActivityRunning(this, this.getClass().getName())) {
			return;
		}
		transaction.commitAllowingStateLoss();
	}
	private void initView() {
		spUtil = new SharePreferenceUtil(this, "");
		// The launching intent must carry extras with "userId" and "isOwner"; without extras,
		// getExtras returns null and this line throws.
		userId = getIntent().getExtras().getString("userId");
		isOwner = getIntent().getExtras().getBoolean("isOwner");
		bloodPerssureContrlloer = new BloodPerssureContrlloer(this);
		contrlloer = new Contrlloer(this);

		BloodPerssureBean bloodPerssureBean = bloodPerssureContrlloer
				.findNewBloodPerssure(userId);
		// A non-null low pressure is taken to mean a stored reading exists. Otherwise the panel
		// shows the "一一" placeholders with the normal color and icon.
		if (bloodPerssureBean.getLowPressure() != null) {
			indexValues = new String[] {
					bloodPerssureBean.getHighPressure(),
					bloodPerssureBean.getLowPressure(),
					bloodPerssureBean.getPulse() };
			statusColor = ChartColorUtil
					.bloodPressureColorWithSystolic(
							bloodPerssureBean.getHighPressure(),
							bloodPerssureBean.getLowPressure());
			rescolor = ChartColorUtil
					.bloodPressureResColorWithSystolic(
							bloodPerssureBean.getHighPressure(),
							bloodPerssureBean.getLowPressure());
			status = ChartColorUtil
					.bloodPressureResultWithSystolic(
							bloodPerssureBean.getHighPressure(),
							bloodPerssureBean.getLowPressure());
		} else {
			indexValues = new String[] { "一一", "一一", "一一" };
			statusColor = R.color.normal;
			rescolor = R.drawable.icon_circle_normal;
			status = "一一";
		}
	}
	/**
	 * Handles every chooser event. resId tells which control was used, chooseType is the range
	 * type and chooseValue is the index into times or monthStrings. For example, tv_datatype1 with
	 * value 1 queries the last times[1] = 20 readings and averages with mode 0 and "20".
	 */
	@Override
	public void onTimeChoose(int resId, int chooseType, int chooseValue) {
		Bundle bundle = new Bundle();
		List<BloodPerssureBean> list = new ArrayList<BloodPerssureBean>();
		ChartViewFragment viewFragment = new ChartViewFragment();
		switch (resId) {
		case R.id.tv_datatype1:
			 list = bloodPerssureContrlloer
					.findBloodPerssureByTimes(userId,
							times[chooseValue]);
			 map = bloodPerssureContrlloer.getBloodPerssuresAVG(0,userId, times[chooseValue]+"");
			break;
		case R.id.tv_datatype2:
				list = bloodPerssureContrlloer
						.findBloodPerssureByWeek(userId);
				map = bloodPerssureContrlloer.getBloodPerssuresAVG(1,userId, null);
			break;
		case R.id.tv_datatype3:
			 list = bloodPerssureContrlloer
					.findBloodPerssureByMonth(userId,
							monthStrings[chooseValue]);
			 map = bloodPerssureContrlloer.getBloodPerssuresAVG(2,userId, monthStrings[chooseValue]);
			break;
		// The arrows only requery for types 1 and 3. For any other type, the list stays empty and
		// map keeps its previous value.
		case R.id.btn_chooseLeft:
			if (chooseType == 1) {
				list = bloodPerssureContrlloer
						.findBloodPerssureByTimes(userId,
								times[chooseValue]);
				map = bloodPerssureContrlloer.getBloodPerssuresAVG(0,userId, times[chooseValue]+"");
			} else if (chooseType == 3) {
				 list = bloodPerssureContrlloer
						.findBloodPerssureByMonth(userId,
								monthStrings[chooseValue]);
				 map = bloodPerssureContrlloer.getBloodPerssuresAVG(2,userId, monthStrings[chooseValue]);
			}
			break;
		case R.id.btn_chooseRight:
			if (chooseType == 1) {
				 list = bloodPerssureContrlloer
						.findBloodPerssureByTimes(userId,
								times[chooseValue]);
				 map = bloodPerssureContrlloer.getBloodPerssuresAVG(0,userId, times[chooseValue]+"");
			} else if (chooseType == 3) {
				 list = bloodPerssureContrlloer
						.findBloodPerssureByMonth(userId,
								monthStrings[chooseValue]);
				 map = bloodPerssureContrlloer.getBloodPerssuresAVG(2,userId, monthStrings[chooseValue]);
			}

			break;
		}
		// Saved so that UIUpdate repeats the same query after data changes.
		this.currentChoose = chooseType;
		this.currentIndex = chooseValue;
		initFragment(list, map, true);
	}
	@Override
	public void onChartOnCilck() {
		// Opens the history view for blood pressure, passing the type index, the user and a unit
		// caption for the three measures.
		Intent intent = new Intent(this, ChartHistoryActivity.class);
		Bundle b = new Bundle();
		b.putInt("type", ChartTypeEnum.BLOOD_PRESSURE.getIndex());
		b.putString("userId", userId);
		b.putString("unit", "单位:收缩压/舒张压（mmHg）、脉搏（次/分钟）");
		intent.putExtras(b);
		startActivity(intent);
	}
    @Override
    public void onResume() {
        super.onResume();
        // The Umeng session calls in onResume and onPause must stay paired for page tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	/**
	 * Redraws the chart for the saved range and then rebuilds the latest-reading panel. It is
	 * called after a local add and after a download.
	 */
	public void UIUpdate() {
		// Skips all work, including the database queries, once the activity has stopped running.
		if (!Util.isActivityRunning(this, this.getClass().getName())) {
			return;
		}
		List<BloodPerssureBean> list = new ArrayList<BloodPerssureBean>();
		Map<String, String> map = new HashMap<String, String>();
		ChartViewFragment viewFragment = new ChartViewFragment();
		if(currentChoose == 1) {
			list = bloodPerssureContrlloer
					.findBloodPerssureByTimes(userId,
							times[currentIndex]);
			map = bloodPerssureContrlloer.getBloodPerssuresAVG(0,userId, times[currentIndex]+"");
		}else if(currentChoose == 2) {
			list = bloodPerssureContrlloer
					.findBloodPerssureByWeek(userId);
			map = bloodPerssureContrlloer.getBloodPerssuresAVG(1,userId, null);
		}else {
			list = bloodPerssureContrlloer
					.findBloodPerssureByMonth(userId,
							monthStrings[currentIndex]);
			map = bloodPerssureContrlloer.getBloodPerssuresAVG(2,userId, monthStrings[currentIndex]);
		}
		initFragment(list,map,true);
		BloodPerssureBean bloodPerssureBean = bloodPerssureContrlloer
				.findNewBloodPerssure(userId);
		// Unlike initView, this checks the pulse value to decide whether a latest reading exists.
		if (Util.isNotNull(bloodPerssureBean.getPulse())) {
			indexValues = new String[] {
					bloodPerssureBean.getHighPressure(),
					bloodPerssureBean.getLowPressure(),
					bloodPerssureBean.getPulse() };
			statusColor = ChartColorUtil
					.bloodPressureColorWithSystolic(
							bloodPerssureBean.getHighPressure(),
							bloodPerssureBean.getLowPressure());
			rescolor = ChartColorUtil
					.bloodPressureResColorWithSystolic(
							bloodPerssureBean.getHighPressure(),
							bloodPerssureBean.getLowPressure());
			status = ChartColorUtil
					.bloodPressureResultWithSystolic(
							bloodPerssureBean.getHighPressure(),
							bloodPerssureBean.getLowPressure());
		} else {
			indexValues = new String[] { "一一", "一一", "一一" };
			statusColor = R.color.normal;
			rescolor = R.drawable.icon_circle_normal;
			status = "一一";
		}
		// With the indexValues, colors and status recomputed above, this replaces the panel with
		// one built from them.
		initFragment(NEW_INDEX, true);
	}
	@Override
	public void onAddRecord() {
		// The UI is refreshed from local data first, so the new record appears even when there is
		// no network.
		UIUpdate();
		if(!Util.NetworkAvailable(this)) return;
		// The pending-record query and the upload start on a worker thread, off the UI thread.
		new Thread() {
			public void run() {
				super.run();
				List<BloodPerssureBeans> list = bloodPerssureContrlloer
						.findUnUploadBloodPerssure(userId);
				requestBloodPerssure(RequestUrl.bloodPressureUrl, list);
			}
		}.start();
	}
	/**
	 * Sends the given records to method. A parsed, non-null response has its lastUpdateDate stored
	 * for this type and user, which OnRefresh later reads as the point to fetch from.
	 */
	private void requestBloodPerssure(String method,
			List<BloodPerssureBeans> list) {
		Responselistener responselistener = new Responselistener() {
			// Upload errors are ignored, so no message is shown.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			@Override
			public void onResponse(Object respBean) {
				Map<String, String> map = DataUtil.jsonToObject(respBean
						.toString());
				if (Util.isNotNull(map)) {
					// String concatenation turns a missing key into the text "null", which is then
					// stored.
					String update_date = "" + map.get("lastUpdateDate");
					contrlloer = new Contrlloer(BloodPressureChartActivity.this);
					contrlloer.updateStatusByType(
							ChartTypeEnum.BLOOD_PRESSURE.getIndex(), userId,
							update_date);
					UIUtil.toast(BloodPressureChartActivity.this, "血压数据保存成功", true);
				}
			}
		};
		BloodPressurePresenter.requestBloodPerssure(this, method, list, responselistener);
	}
	@Override
	public void OnRefresh() {
		if (!Util.isNetworkAvailable(this)) {
			return;
		}
		String update_time = contrlloer.findUpdateTimeByType(
				ChartTypeEnum.BLOOD_PRESSURE.getIndex(), userId);
		getBloodPerssure(userId, RequestUrl.getBloodPressureUrl, update_time);
	}
	private void getBloodPerssure(final String userId, String method,
			String update_time) {
		// Does nothing if the shared preferences hold no user id.
		if (!Util.isNotNull(spUtil.getUserId())) {
			return;
		}
		ErrorHandler errorHandler = new ErrorHandler() {
			@Override
			public void handler(VolleyError error) {
			}
		};
		ResponseHandler responseHandler = new ResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handler(Object respBean) {
				List<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
				arrayList = DataUtil.jsonToObject(respBean.toString(),
						List.class);
				List<BloodPerssureBean> list = new ArrayList<BloodPerssureBean>();
				for (Map<String, Object> map : arrayList) {
					BloodPerssureBean bloodPerssureBean = new BloodPerssureBean();
					bloodPerssureBean.setUser_id("" + map.get("userId"));
					bloodPerssureBean.setCreate_date((String) map
							.get("createDate"));
					// Every downloaded record gets status 1.
					bloodPerssureBean.setStatus(1);
					bloodPerssureBean.setUpdate_date((String) map
							.get("updateDate"));
					// A present "conditions" value is parsed as an int and mapped to its text by
					// BloodPressureEunm; an absent one becomes an empty string.
					bloodPerssureBean
							.setCondition(Util.isNotNull(map.get("conditions")) ? BloodPressureEunm
									.getValue(Integer.parseInt(String
											.valueOf(map.get("conditions"))))
									: "");
					bloodPerssureBean.setLowPressure(
							!Util.isNotNull(map.get("lowPressure")) == false ? ""+map.get("lowPressure")+""
									: "0.0");
					// High pressure and pulse follow the same rule, with "0.0" when the value is
					// missing.
					bloodPerssureBean.setHighPressure(Util.isNotNull(map
							.get("highPressure")) ? "" + map.get("highPressure"): "0.0");
					bloodPerssureBean.setPulse(Util.isNotNull(map.get("pulse")) ? "" + map.get("pulse") : "0.0");
					list.add(bloodPerssureBean);
				}
				// Saves the downloaded readings before UIUpdate queries them, so the redraw
				// includes them.
				bloodPerssureContrlloer.addBloodPerssure(list);
				UIUpdate();
			}
		};
		BloodPressurePresenter.getBloodPerssure(this, method, userId, update_time,
				responseHandler, errorHandler);
	}
}
