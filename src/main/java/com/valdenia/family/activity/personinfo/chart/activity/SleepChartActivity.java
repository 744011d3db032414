/*
 * Shows a person's sleep records on a chart screen built from five fragment slots: a title bar, a
 * time-range picker, the line chart, a panel for the newest record, and an add-record bar shown
 * only to the owner. Chart data is read from the local SleepContrlloer for the current range: the
 * last N records, this week, or one month. The chart is rebuilt when the range changes, when a
 * record is added, or when a server pull succeeds. currentChoose and currentIndex are shared by
 * onTimeChoose and UIUpdate, so a refresh redraws the same range. Adding a record also uploads
 * records not yet sent when a network is available.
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
import com.valdenia.family.bean.SleepsBean;
import com.valdenia.family.bean.SleepsBeans;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.controller.SleepContrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.SleepPresenter;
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
 * Implements five callback interfaces so the child fragments and SleepPresenter report back into
 * this activity.
 */
public class SleepChartActivity extends BaseActivity implements AddRecordFragment.addCallBack,ChartTopFragment.OnRefresh,ChartViewFragment.CallBacks, TimeChooseChartFragment.CallBack, SleepPresenter.Sleep{
	
	private Contrlloer contrlloer;
	private Boolean isOwner;
	private String userId;
	private SleepContrlloer sleepContrlloer;
	/**
	 * timeStrings and times are parallel arrays: index i labels the last times[i] records, so
	 * index 1 means the latest 20.
	 */
	private final String[] timeStrings = {"最近10次","最近20次","最近50次"};
	private final int[] times = {10,20,50};
	/**
	 * Indexed by currentIndex when the month range is chosen.
	 */
	private String[] monthStrings = DateUtil.getMonths();
	/**
	 * Holds duration then quality of the newest record, matching the order of indexNames; it is
	 * filled by initView and UIUpdate.
	 */
	private String[] indexValues;
	private final String statusUnit = "小时";
	private int statusColor;
	private int rescolor;
	private String status;
	private String[] indexNames = {"睡眠时长","睡眠质量"};
	private String[] indexUnits = {"",""};;
	/**
	 * UIUpdate also treats 2 as the week range, and initFragment uses week labels for any value
	 * other than 1 or 3.
	 */
	private int currentChoose = 1;//时间段选择 1：最近几次   3： 月 
	private int currentIndex = 0;//时间选择内部分支
	private SharePreferenceUtil spUtil;
	
	/**
	 * Select the branch of initFragment(int, boolean); CHART_INDEX has no branch there because the
	 * chart is built by the list overload.
	 */
	private final int TOP_INDEX = 1;
	private final int CHART_CHOOSE = 2;
	private final int CHART_INDEX = 3;
	private final int NEW_INDEX = 4;
	private final int ADD_INDEX = 5;
	private final String[] legendsStrings = {"睡眠时长"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_chart);
		SysApplication.getInstance().addActivity(this);

        initView();
		// Fragments are created only on a fresh start, since after recreation the FragmentManager
		// restores the existing ones. The first chart uses times[0], the latest 10 records, which
		// matches the initial currentChoose 1 and currentIndex 0.
		if (savedInstanceState == null) {
			List<SleepsBean> aBeans =	sleepContrlloer.findSleepByTimes(userId, times[0]);
			initFragment(TOP_INDEX, false);
			initFragment(CHART_CHOOSE, false);
			initFragment(aBeans, false);
			initFragment(NEW_INDEX, false);
			initFragment(ADD_INDEX, false);
		}
	}

	/**
	 * Needs the userId and isOwner extras, and must run before any initFragment call because those
	 * calls read userId, sleepContrlloer and the newest-record fields.
	 */
	private void initView() {
		spUtil=new SharePreferenceUtil(this, "");
        userId = getIntent().getExtras().getString("userId");
        isOwner = getIntent().getExtras().getBoolean("isOwner");
        sleepContrlloer = new SleepContrlloer(this);
        contrlloer = new Contrlloer(this);
        SleepsBean aBean = sleepContrlloer.findNewSleep(userId);
        // When the newest record has a start time, the start-to-wake duration drives the shown
        // value, colour, icon and status text; otherwise placeholders are shown.
        if (Util.isNotNull(aBean.getStartTime())) {
			indexValues = new String[]{DateUtil.getDurtionByType(aBean.getWakeTime(), aBean.getStartTime(), 2),aBean.getQuality()};
			statusColor = ChartColorUtil.sleepColorWithSleepDuration(DateUtil.getDurtion(aBean.getWakeTime(), aBean.getStartTime()));
			rescolor = ChartColorUtil.sleepResColorWithSleepDuration(DateUtil.getDurtion(aBean.getWakeTime(), aBean.getStartTime()));
			status = ChartColorUtil.sleepResultWithSleepDuration(DateUtil.getDurtion(aBean.getWakeTime(), aBean.getStartTime()));
		}else {
			indexValues = new String[]{"一一","一一"};
			statusColor = R.color.diZao;
			rescolor = R.drawable.blacksleep1;
			status = "一一";
		}
	}

	/**
	 * Builds the fixed fragment chosen by INDEX with its argument bundle and commits it. An INDEX
	 * with no case, or a non-owner with ADD_INDEX, commits an empty transaction.
	 */
	private void initFragment(int INDEX, boolean replace) {
		Bundle bundle = new Bundle();
		FragmentManager FragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = FragmentManager.beginTransaction();
		switch (INDEX) {
		case 1:
			ChartTopFragment chartTopFragment = new ChartTopFragment();
			bundle.putString("chartTitle", ChartTypeEnum.SLEEP.getValue());
            bundle.putString("userId", userId);
			chartTopFragment.setArguments(bundle);
			if (replace) 
				fragmentTransaction.add(R.id.sleep_chart_top, chartTopFragment);
			else 
				fragmentTransaction.replace(R.id.sleep_chart_top, chartTopFragment);
			break;
		case 2:
			TimeChooseChartFragment fragment = new TimeChooseChartFragment();
			bundle.putStringArray("timeStrings", timeStrings);
			bundle.putIntArray("times",times);
			bundle.putStringArray("monthStrings", monthStrings);
			fragment.setArguments(bundle);
			fragmentTransaction.add(R.id.sleep_choose_fragment, fragment);
			break;
		case 4:
			ChartNewDataFragment chartNewDataFragment = new ChartNewDataFragment();
			bundle.putStringArray("indexNames", indexNames);
			bundle.putStringArray("indexValue", indexValues);
			bundle.putStringArray("indexUnits", indexUnits);
			bundle.putInt("statusColor", statusColor);
            bundle.putInt("rescolor", rescolor);
			bundle.putString("status", status);
			chartNewDataFragment.setArguments(bundle);
			// Always replaces, so UIUpdate can swap in a panel with the refreshed values.
			fragmentTransaction.replace(R.id.sleep_new_data, chartNewDataFragment);
			break;
		case 5:
            if(this.isOwner) {
            AddRecordFragment addRecordFragment = new AddRecordFragment();
            bundle.putInt("type", ChartTypeEnum.SLEEP.getIndex());
            bundle.putString("userId", userId);
            addRecordFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.bar_add, addRecordFragment);
            }
            break;
		}
		// The commit is skipped while the activity is not running; commitAllowingStateLoss avoids
		// an exception if state has already been saved.
		if (Util.isActivityRunning(this, getClass().getName()))
			fragmentTransaction.commitAllowingStateLoss();
	}
	/**
	 * Builds the chart fragment from records. SleepPresenter.preData gives the plotted values and
	 * getlabels gives the raw labels, which are formatted by the range type in currentChoose, so
	 * currentChoose must be set before this is called.
	 */
	private void initFragment(List<SleepsBean> sleepsBeans, boolean replace) {
		Map<String, String> map = new HashMap<String, String>();
		FragmentManager FragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = FragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		ChartViewFragment chartViewFragment = new ChartViewFragment();
		float[] data = SleepPresenter.preData(sleepsBeans);
		bundle.putFloatArray("data", data);
		if (currentChoose == 1) {
			bundle.putStringArray("labels",ChartUtil.preLabelsForTimes(SleepPresenter.getlabels(sleepsBeans)));
		}else if(currentChoose == 3){
			bundle.putStringArray("labels",ChartUtil.preLabelsForMonth(SleepPresenter.getlabels(sleepsBeans)));
		}else {
			bundle.putStringArray("labels",ChartUtil.preLabelsForWeek(SleepPresenter.getlabels(sleepsBeans)));
		}
		// With null data the map stays empty, so avg and max are stored as null.
		if (Util.isNotNull(data)) {
			map = ChartUtil.preLabelsMaxAndAvg(data);
		}
		bundle.putString("avg", map.get("avg"));
		bundle.putString("max", map.get("max"));
		bundle.putString("statusUnit", statusUnit);
		// The range state is passed as strings.
		bundle.putString("currentChoose", currentChoose+"");
		bundle.putString("currentIndex", currentIndex+"");
		chartViewFragment.setArguments(bundle);
		if (replace) 
			fragmentTransaction.replace(R.id.sleep_line_chart, chartViewFragment);
		else	
			fragmentTransaction.add(R.id.sleep_line_chart, chartViewFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	

	/**
	 * position is the clicked view id; type is the range kind; index picks an entry from times or
	 * monthStrings. The left and right arrows reload the same kind at the new index. For type 2
	 * the arrows load nothing, and the chart is drawn from an empty list.
	 */
	@Override
	public void onTimeChoose(int position, int type, int index) {
		Bundle bundle = new Bundle();
		List<SleepsBean> aBeans = new ArrayList<SleepsBean>();
		ChartViewFragment chartViewFragment = new ChartViewFragment();
		switch (position) {
		case R.id.tv_datatype1:
			aBeans = sleepContrlloer.findSleepByTimes(userId, times[index]);
			break;
		case R.id.tv_datatype2:
			aBeans = sleepContrlloer.findSleepByWeek(userId);
			break;
		case R.id.tv_datatype3:
			aBeans = sleepContrlloer.findSleepByMonth(userId, monthStrings[index]);
			break;
		case R.id.btn_chooseLeft:
			if (type == 1) 
				aBeans = sleepContrlloer.findSleepByTimes(userId, times[index]);
			else if(type == 3)
				aBeans = sleepContrlloer.findSleepByMonth(userId, monthStrings[index]);
				
			break;
		case R.id.btn_chooseRight:
			if (type == 1) 
				aBeans = sleepContrlloer.findSleepByTimes(userId, times[index]);
			else if(type == 3)
				aBeans = sleepContrlloer.findSleepByMonth(userId, monthStrings[index]);
			break;
		}
		// Stored before the rebuild so the label choice in initFragment and later UIUpdate calls
		// follow the newest selection.
		this.currentChoose = type; 
		this.currentIndex = index;

		initFragment(aBeans, true);
	}

	/**
	 * Reloads the chart for the stored range, then recomputes the newest-record panel the same way
	 * initView does and replaces it. Any currentChoose other than 1 or 2 is treated as a month.
	 */
	public void UIUpdate() {
        if (Util.isActivityRunning(this, getClass().getName())) {
            Bundle bundle = new Bundle();
            List<SleepsBean> aBeans = new ArrayList<SleepsBean>();
            ChartViewFragment chartViewFragment = new ChartViewFragment();
            if (this.currentChoose == 1) {
                aBeans = sleepContrlloer.findSleepByTimes(userId, times[currentIndex]);
            } else if (this.currentChoose == 2) {
                aBeans = sleepContrlloer.findSleepByWeek(userId);
            } else {
                aBeans = sleepContrlloer.findSleepByMonth(userId, monthStrings[currentIndex]);
            }
            initFragment(aBeans, true);
            SleepsBean aBean = sleepContrlloer.findNewSleep(userId);
            if (Util.isNotNull(aBean.getStartTime())) {
                indexValues = new String[]{DateUtil.getDurtionByType(aBean.getWakeTime(), aBean.getStartTime(), 2), aBean.getQuality()};
                statusColor = ChartColorUtil.sleepColorWithSleepDuration(DateUtil.getDurtion(aBean.getWakeTime(), aBean.getStartTime()));
                rescolor = ChartColorUtil.sleepResColorWithSleepDuration(DateUtil.getDurtion(aBean.getWakeTime(), aBean.getStartTime()));
                status = ChartColorUtil.sleepResultWithSleepDuration(DateUtil.getDurtion(aBean.getWakeTime(), aBean.getStartTime()));
            } else {
                indexValues = new String[]{"一一", "一一"};
                statusColor = R.color.diZao;
                rescolor = R.drawable.blacksleep1;
                status = "一一";
            }
            initFragment(NEW_INDEX, true);
        }
	}

	/**
	 * The chart refreshes from local data first. Then records not yet uploaded are sent, and the
	 * result comes back through onDataPushed.
	 */
	@Override
	public void onAddRecord() {
		UIUpdate();
		if (Util.NetworkAvailable(this)) {
			List<SleepsBeans> aBeansList = sleepContrlloer.findSleepUnUpload(userId);
			SleepPresenter.requestSleep(this, contrlloer, userId, RequestUrl.sleepUrl, aBeansList, this);
		}
	}

	@Override
	public void onChartOnCilck() {
		// Opens the history view for sleep data of this user, passing the type index and a unit
		// legend.
		Intent intent=new Intent(this, ChartHistoryActivity.class);
		Bundle b=new Bundle();
		b.putInt("type", ChartTypeEnum.SLEEP.getIndex());
		b.putString("userId", userId);
		b.putString("unit", "单位: 睡眠（h: 小时, m: 分钟）");
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void OnRefresh() {
		// Pulls only when a user id is stored and a network is available. The request runs on a
		// new thread with the stored update time for the sleep type, and its result arrives in
		// onDataPulled.
		if (Util.isNotNull(spUtil.getUserId()) && Util.isNetworkAvailable(SleepChartActivity.this)) {
			new Thread(){
				public void run() {
					super.run();
					String update_time = contrlloer.findUpdateTimeByType(ChartTypeEnum.SLEEP.getIndex(), userId);
					SleepPresenter.getSleep(SleepChartActivity.this, sleepContrlloer, contrlloer, userId, RequestUrl.getSleepUrl, update_time, SleepChartActivity.this);
				};
			}.start();
		}
	}

	@Override
	public void onDataPulled(boolean isSuccess) {
		// Only a successful pull redraws; after a failure the chart stays as it is.
		if (isSuccess) 
			UIUpdate();
	}

	@Override
	public void onDataPushed(boolean isSuccess) {
		if (isSuccess) 
			UIUtil.toast(this, "睡眠数据保存成功", true);
	}
	/**
	 * Analytics session tracking is paired with onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
