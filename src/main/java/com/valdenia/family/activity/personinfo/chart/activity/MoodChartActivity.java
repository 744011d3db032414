/*
 * Shows one person's mood records as a chart screen built from five fragment slots: a top bar, a
 * time-range chooser, the chart, a newest-mood panel and, for the owner only, an add-record form.
 * Data comes from MoodContrlloer's local queries. currentChoose and currentIndex remember the
 * selected range mode and its index, so later redraws re-run the same query. Fragment callbacks
 * drive the screen: a range pick rebuilds the chart, and a new record redraws the screen and
 * uploads unsent records. A refresh request from the top fragment fetches newer records, after
 * which presenter callbacks redraw the screen or show a toast.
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
import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.MoodBean;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.controller.MoodContrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.enums.MoodEnum;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.MoodPresenter;
import com.valdenia.family.util.ChartUtil;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 心情
 */
public class MoodChartActivity extends BaseActivity implements
		AddRecordFragment.addCallBack, ChartTopFragment.OnRefresh, ChartViewFragment.CallBacks,
		TimeChooseChartFragment.CallBack, MoodPresenter.Mood {

	// 3个时间x轴 按照次数显示
	private final String[] timeStrings = { "最近10次", "最近20次", "最近50次" };
	/**
	 * Parallel to timeStrings: index i pairs a label with a record count, so chooseValue 1 means
	 * the last 20 records.
	 */
	private final int[] times = { 10, 20, 50 };
	// 时间x轴 按照月份显示
	private String[] monthStrings = DateUtil.getMonths();
	private String statusUnit="心情";
	
	
	/**
	 * Range mode: 1 by count, 2 by week, 3 by month. With currentIndex it selects the query that
	 * UIUpdate re-runs. The start values 1 and 0 match the initial load of the last times[0]
	 * records in onCreate.
	 */
	private int currentChoose = 1;
	private int currentIndex = 0;
	/**
	 * One-element parallel arrays for the newest-mood fragment; indexValues is filled by initView
	 * and UIUpdate from the latest record.
	 */
	private final String[] indexNames = { "您的心情" };
	private String[] indexValues;
	private String[] indexUnits ={""};
	/**
	 * Resource ids for the newest-mood panel, set together with status either from the latest
	 * record or from the placeholder.
	 */
	private int statusColor;
	private int rescolor;
	private String status="开心";
    
	// 用户id
	private String userId;
	/**
	 * Read from the launching intent; the add-record fragment is placed only when it is true.
	 */
	private boolean isOwner;

	/**
	 * Slot codes matching the cases in initFragment(int, boolean); CHART_INDEX has no case there
	 * because the chart is built by the list overload.
	 */
	private final int TOP_INDEX = 1;
	private final int CHART_CHOOSE = 2;
	private final int CHART_INDEX = 3;
	private final int NEW_INDEX = 4;
	private final int ADD_INDEX = 5;
	private MoodContrlloer moodContrlloer;
	private Contrlloer contrlloer;
	/**
	 * Average and maximum of the last queried range, under the keys avg and max. Each query
	 * replaces it, and a branch that runs no query leaves the previous values in place.
	 */
	private Map<String,String> map;
	
	SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_chart_activity);
		SysApplication.getInstance().addActivity(this);
		// initView must run first because it creates moodContrlloer and reads userId, which the
		// next two queries use.
		initView();
		List<ChartBean> list = moodContrlloer.findMoodByTimes(userId, times[0]);
		map = moodContrlloer.getMoodAVG(0, userId, times[0] + "");
		// After recreation from saved state the fragment manager restores the existing fragments,
		// so new ones are added only on a fresh start; the two queries above run either way.
		if (savedInstanceState == null) {
			initFragment(TOP_INDEX, false);
			initFragment(CHART_CHOOSE, false);
			initFragment(list, map, false);
			initFragment(NEW_INDEX, false);
			initFragment(ADD_INDEX, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds one fragment for the slot code which, passes its arguments in a Bundle and commits
	 * it. Codes 2 and 5 always add and code 4 always replaces, so UIUpdate can swap in a fresh
	 * panel. An unknown code, including 3, commits an empty transaction.
	 */
	private void initFragment(int which, boolean isReplace){
		Bundle bundle = new Bundle();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (which) {
		case 1:
			ChartTopFragment chartTopFragment = new ChartTopFragment();
			bundle.putString("chartTitle", ChartTypeEnum.MOOD.getValue());
			bundle.putString("userId", userId);
			chartTopFragment.setArguments(bundle);
			if(isReplace){
				transaction.add(R.id.chartTopFrame, chartTopFragment);
			}else{
				transaction.replace(R.id.chartTopFrame, chartTopFragment);
			}
			break;
		case 2:
			TimeChooseChartFragment timeChooseChartFragment = new TimeChooseChartFragment();
			bundle.putStringArray("timeStrings", timeStrings);
			bundle.putIntArray("times", times);
			bundle.putStringArray("monthStrings", monthStrings);
			timeChooseChartFragment.setArguments(bundle);
			transaction.add(R.id.chartTimeFrame, timeChooseChartFragment);
			break;
		case 4:
			ChartNewDataFragment newDataFragment = new ChartNewDataFragment();
			bundle.putStringArray("indexNames", indexNames);
			bundle.putStringArray("indexValue", indexValues);
			bundle.putStringArray("indexUnits", indexUnits);
			bundle.putInt("statusColor", statusColor);
			bundle.putInt("rescolor", rescolor);
			bundle.putString("status", status);
			newDataFragment.setArguments(bundle);
			transaction.replace(R.id.chartNewFrame, newDataFragment);
			break;
		case 5:
			if (isOwner) {
				AddRecordFragment addRecordFragment = new AddRecordFragment();
				bundle.putInt("type", ChartTypeEnum.MOOD.getIndex());
				bundle.putString("userId", userId);
				addRecordFragment.setArguments(bundle);
				transaction.add(R.id.chartAddFrame, addRecordFragment);
			}
			break;
		default:
			
			break;
		}
		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved, but such a change is not restored on recreation.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Builds the chart fragment from a query result: values come from MoodPresenter.preData and
	 * axis labels are formatted by currentChoose. The mode must therefore be set before the call,
	 * as onTimeChoose does.
	 */
	private void initFragment(List<ChartBean> list, Map<String,String> map,boolean isReplace){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		ChartViewFragment chartViewFragment = new ChartViewFragment();
		bundle.putFloatArray("data",MoodPresenter.preData(list));
		
		// Mode 3 gets month labels and 2 week labels; any other value, including the initial 1,
		// gets count labels.
		if(currentChoose==3){
			 
			bundle.putStringArray("labels", ChartUtil.preLabelsForMonth(MoodPresenter.getlabels(list)));
		}else if(currentChoose==2){
			bundle.putStringArray("labels", ChartUtil.preLabelsForWeek(MoodPresenter.getlabels(list)));
			
		}else{
			bundle.putStringArray("labels", ChartUtil.preLabelsForTimes(MoodPresenter.getlabels(list)));
			
		}
		// map must be non-null here because both keys are read from it directly.
		bundle.putString("avg", map.get("avg"));
		bundle.putString("max", map.get("max"));
		bundle.putString("statusUnit", statusUnit);
		bundle.putString("currentChoose",currentChoose+"");
		bundle.putBoolean("isMood", true);
		bundle.putString("currentIndex",currentIndex+"");
		chartViewFragment.setArguments(bundle);
		if(isReplace){
			transaction.replace(R.id.chartViewFrame, chartViewFragment);
		}else{
			transaction.add(R.id.chartViewFrame, chartViewFragment);
		}
		// When the activity is not running the transaction is never committed, and the chart stays
		// as it was.
		if(!Util.isActivityRunning(this, this.getClass().getName())){
			
		}else{
			transaction.commitAllowingStateLoss();
		}
		
	}

	/**
	 * Needs intent extras holding userId and isOwner. Numeric newest-mood data is mapped through
	 * MoodEnum to a label, with matching colours and an empty status. A non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private void initView() {
		spUtil = new SharePreferenceUtil(this,"");
		userId = getIntent().getExtras().getString("userId");
		isOwner = getIntent().getExtras().getBoolean("isOwner");
		moodContrlloer = new MoodContrlloer(this);
		contrlloer = new Contrlloer(this);
		ChartBean chartBean = moodContrlloer.findNewMood(userId);
		if(Util.isNotNull(chartBean.getData())){
			this.indexValues = new String[]{MoodEnum.getValue(Integer.parseInt((chartBean.getData())))};
			this.statusColor = ChartColorUtil.moodColorWithMood((chartBean.getData()));
			this.rescolor = ChartColorUtil.moodResColorWithMood(chartBean.getData());
			this.status="";
		}else{
			this.indexValues = new String[] {"一一"};
			this.statusColor =  R.color.dark_gray;
			this.rescolor = R.drawable.yiyi;
			this.status="一一";
		}
	}

	@Override
	public void onTimeChoose(int resId, int chooseType, int chooseValue) {
		Bundle bundle = new Bundle();
		List<ChartBean> list = new ArrayList<ChartBean>();
		ChartViewFragment chartViewFragment = new ChartViewFragment();
		
		switch (resId) {
		case R.id.tv_datatype1:
			list = moodContrlloer.findMoodByTimes(userId, times[chooseValue]);
			map = moodContrlloer.getMoodAVG(0, userId, times[chooseValue]+"");
			break;
		case R.id.tv_datatype2:
			list = moodContrlloer.findMoodByWeek(userId);
			map = moodContrlloer.getMoodAVG(1, userId, null);
			break;
		case R.id.tv_datatype3:
			list = moodContrlloer.findMoodByMonth(userId, monthStrings[chooseValue]);
			map = moodContrlloer.getMoodAVG(2, userId, monthStrings[chooseValue]);
			break;
		// The arrow buttons step through counts or months only. With chooseType 2 neither branch
		// runs, so the chart gets an empty list and map keeps its previous values.
		case R.id.btn_chooseLeft:
			if(chooseType==1){
				list = moodContrlloer.findMoodByTimes(userId, times[chooseValue]);
				map = moodContrlloer.getMoodAVG(0, userId, times[chooseValue]+"");
			}else if(chooseType==3){
				list = moodContrlloer.findMoodByMonth(userId, monthStrings[chooseValue]);
				map = moodContrlloer.getMoodAVG(2, userId, monthStrings[chooseValue]);
			}
			break;
		case R.id.btn_chooseRight:
			if(chooseType==1){
				list = moodContrlloer.findMoodByTimes(userId, times[chooseValue]);
				map = moodContrlloer.getMoodAVG(0, userId, times[chooseValue]+"");
			}else if(chooseType==3){
				list = moodContrlloer.findMoodByMonth(userId, monthStrings[chooseValue]);
				map = moodContrlloer.getMoodAVG(2, userId, monthStrings[chooseValue]);
			}
			break;
		default:
			break;
		}
		// Stored after the query so that UIUpdate and the chart labels follow the new selection.
		currentChoose = chooseType;
		currentIndex = chooseValue;
		
		initFragment(list, map, true);
	}

	/**
	 * Re-runs the current selection's query and replaces the chart, then reloads the newest mood
	 * and replaces its panel. Nothing happens while the activity is not running, so late callbacks
	 * are ignored.
	 */
	public void UIUpdate() {
		if(Util.isActivityRunning(this, this.getClass().getName())){
			Bundle bundle = new Bundle();
			List<ChartBean> list = new ArrayList<ChartBean>();
			ChartViewFragment chartViewFragment = new ChartViewFragment();
			if(currentChoose==1){
				list = moodContrlloer.findMoodByTimes(userId, times[currentIndex]);
				map = moodContrlloer.getMoodAVG(0, userId, times[currentIndex]+"");
			}else if(currentChoose==2){
				list = moodContrlloer.findMoodByWeek(userId);
				map = moodContrlloer.getMoodAVG(1, userId, null);
			}else{
				// Any mode other than 1 or 2 is treated as a month and indexes monthStrings.
				list = moodContrlloer.findMoodByMonth(userId, monthStrings[currentIndex]);
				map = moodContrlloer.getMoodAVG(2, userId, monthStrings[currentIndex]);
			}
			
			initFragment(list, map, true);
			ChartBean chartBean = moodContrlloer.findNewMood(userId);
			// A null or empty value falls back to the placeholder.
			if(Util.isNotNull(chartBean.getData())){
				this.indexValues = new String[]{MoodEnum.getValue(Integer.parseInt((chartBean.getData())))};
				this.statusColor = ChartColorUtil.moodColorWithMood((chartBean.getData()));
				this.rescolor = ChartColorUtil.moodResColorWithMood(chartBean.getData());
				this.status="";
			}else{
				this.indexValues = new String[] {"一一"};
				this.statusColor =  R.color.dark_gray;
				this.rescolor = R.drawable.yiyi;
				this.status="一一";
			}
			// Code 4 always replaces, so the flag passed here has no effect for this slot.
			initFragment(NEW_INDEX, true);
		}
	}

	@Override
	public void onChartOnCilck() {
		// Opens the history list of this person's mood records, with the record type and user id
		// as extras.
		Intent intent = new Intent(this, ChartHistoryActivity.class);
		Bundle b = new Bundle();
		b.putInt("type", ChartTypeEnum.MOOD.getIndex());
		b.putString("userId", userId);
		b.putString("unit", "单位:一一");
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void onAddRecord() {
		// The screen is redrawn from local data first, so the new record shows even without a
		// network. When online, unsent records are then uploaded, and onDataPushed reports the
		// result.
		UIUpdate();
		if(Util.NetworkAvailable(this)){
			List<MoodBean> moodBeans = moodContrlloer.findUnUploadMood(userId);
			MoodPresenter.requestMood(this, contrlloer, moodContrlloer, userId, RequestUrl.moodUrl, moodBeans,this);
		}
	}

	@Override
	public void OnRefresh() {
		refresh();
	}

	/**
	 * Runs only when preferences hold a user id and the network is up. The last update time of the
	 * viewed person's mood records is sent, so only newer data is fetched; onDataPulled then
	 * redraws on success.
	 */
	public void refresh() {
		
		if(Util.isNotNull(spUtil.getUserId())){
			if(Util.isNetworkAvailable(this)){
				String update_time = contrlloer.findUpdateTimeByType(
						ChartTypeEnum.MOOD.getIndex(),userId);
				MoodPresenter.getMood(this,  contrlloer, moodContrlloer, userId, RequestUrl.getMoodUrl, update_time,this);
			}
		}
		
	}

	@Override
	public void onDataPulled(boolean success) {
		// On failure the screen keeps its current data.
		if(success){
			UIUpdate();
		}
	}

	@Override
	public void onDataPushed(boolean success) {
		if(success){
			// Only success is reported; a failed upload shows no message.
			UIUtil.toast(this, "心情数据保存成功", true);
		}
	}

}
