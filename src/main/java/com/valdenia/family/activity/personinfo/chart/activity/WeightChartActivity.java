/*
 * Shows one user's weight history as a chart screen built from five fragments: a header, a range
 * picker, the chart, a latest-reading panel and, for the owner only, an add-record form. initView
 * must run first because it sets the user id and the two controllers that every later query uses.
 * The picker reports back through onTimeChoose and data changes come through UIUpdate; both
 * re-query the local store and swap in a fresh chart fragment. Adding a record uploads unsent rows
 * on a worker thread, and refreshing pulls newer server data, with the results arriving in
 * onDataPushed and onDataPulled.
 */
package com.valdenia.family.activity.personinfo.chart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.chart.fragment.AddRecordFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartColorUtil;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartNewDataFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartTopFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartViewFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.TimeChooseChartFragment;
import com.valdenia.family.activity.personinfo.chart.timeline.ChartHistoryActivity;
import com.valdenia.family.bean.WeightBean;
import com.valdenia.family.bean.WeightBeans;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.controller.WeightContrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.WeightPresenter;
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

public class WeightChartActivity extends BaseActivity implements
				AddRecordFragment.addCallBack,ChartTopFragment.OnRefresh,ChartViewFragment.CallBacks,
				TimeChooseChartFragment.CallBack,WeightPresenter.Weight{

	/**
	 * Labels for the "recent N entries" choices. Each label pairs by index with the count in times
	 * below.
	 */
	private final String[] timeStrings = {"最近10次","最近20次","最近50次"};
	private final int[] times = {10,20,50};
	/**
	 * The latest average/max result for the current range. The chart fragment reads its "avg" and
	 * "max" keys, so both keys must be present and non-null.
	 */
	private Map<String, String> map;
	
	private String[] monthStrings =  DateUtil.getMonths();
	
	private String statusUnit = "kg";//体重图标单位
	/**
	 * Range mode: 1 is the last N entries, 2 is week and 3 is month. Any other value draws like
	 * mode 1 but loads like mode 3 in UIUpdate.
	 */
	private int currentChoose =1;//区分时间次数、周、个月的具体选择
	/**
	 * Index into times when the mode is 1, or into monthStrings when the mode is 3. The defaults 1
	 * and 0 give the last 10 entries.
	 */
	private int currentIndex = 0;//具体的时间
	
  //新数据标签
	private String[] indexNames= {"体     重","体脂率","B   M  I"};
	/**
	 * Values for indexNames in the same order: weight, body fat, BMI. initView and UIUpdate fill
	 * it.
	 */
	private String[] indexValues;
	private String[] indexUnits={"kg","%","kg/m²"};
	private String chartTitle="体重";
	private int statusColor;
	private int rescolor;
	private String status;
	private String userId;
	private Boolean isOwner;

	/**
	 * Slot selectors for initFragment(int, boolean). The chart view slot has its own overload that
	 * takes the data.
	 */
	private final int TOP_INDEX = 1;
	private final int CHART_CHOOSE = 2;
	private final int CHART_INDEX = 3;
	private final int NEW_INDEX = 4;
	private final int ADD_INDEX = 5;
	private WeightContrlloer weightContrlloer;
	private Contrlloer contrlloer;
	SharePreferenceUtil spUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_weightchart);
			initView();
			SysApplication.getInstance().addActivity(this);
			// The first load always uses times[0], which is 10 entries, to match the defaults of
			// currentChoose and currentIndex.
			List<WeightBean> list = weightContrlloer.findWeightByTimes(userId, times[0]);
			map = weightContrlloer.getWeightAVG(0, userId,""+times[0]);
			// After a recreation the fragment manager restores the earlier fragments, so they are
			// added only on a fresh start to avoid stacking duplicates.
			if (savedInstanceState == null) {
				initFragment(TOP_INDEX, false);
				initFragment(CHART_CHOOSE, false);
				initFragment(list,map,false);
				initFragment(NEW_INDEX, false);
				initFragment(ADD_INDEX, false);
			}
			
	}

	private void initView() {
			spUtil = new SharePreferenceUtil(this, "");
			// Assumes the launching intent has extras. getExtras() returning null would throw
			// here, before any fragment exists.
			userId = getIntent().getExtras().getString("userId");
			isOwner = getIntent().getExtras().getBoolean("isOwner");
			weightContrlloer = new WeightContrlloer(this);
			contrlloer = new Contrlloer(this);
			
			// A record with an empty create date means there is no reading yet. In that case every
			// panel value falls back to the "一一" placeholder.
			WeightBean weightB = weightContrlloer.findNewWeights(userId);
			if(Util.isNotNull(weightB.getCreate_date())){
				indexValues = new String[]{
					weightB.getData(), 
					(Util.isNotNull(weightB.getBodyfat()))?weightB.getBodyfat():"无",
					(weightB.getBMI() == null)?"" :weightB.getBMI()};
				// All three status values come from the BMI, not the weight.
				statusColor  =  ChartColorUtil.weightColorWithWeightOfBMI(weightB.getBMI());//取数据状态颜色
				status =  ChartColorUtil.weightResultWithWeight(weightB.getBMI());//取数据状态名字	
				rescolor = ChartColorUtil.weightResColorWithWeightOfBMI(weightB.getBMI());
			}else{
				indexValues = new String[]{
						"一一", "一一", "一一"};
				statusColor = R.color.color_normal;
				rescolor = R.drawable.bg_result_normal;
				status = "一一";
			}
	}

	/**
	 * Builds one non-chart fragment and commits it in its own transaction. Each Bundle key here
	 * must match what the receiving fragment reads.
	 */
	private void initFragment(int index,boolean isReplace) {
			Bundle bundle = new Bundle();
			FragmentManager fragmentManager = getSupportFragmentManager();  
			FragmentTransaction transaction = fragmentManager.beginTransaction();  		
			switch (index) {
			case TOP_INDEX://头部
					ChartTopFragment chartTopFragment = new ChartTopFragment();  
					bundle.putString("chartTitle", ChartTypeEnum.WEIGHT.getValue());
					bundle.putString("userId", userId);
					chartTopFragment.setArguments(bundle);
					if (isReplace) {
						transaction.add(R.id.chart_top, chartTopFragment);
					} else {
						// With isReplace false the header replaces whatever is in chart_top. With
						// true it is added on top.
						transaction.replace(R.id.chart_top, chartTopFragment);
					}
					break;
			case CHART_CHOOSE://图标上头备选项
					TimeChooseChartFragment timeChooseChartFragment = new TimeChooseChartFragment();
					bundle.putStringArray("timeStrings",timeStrings);
					bundle.putIntArray("times", times);
					bundle.putStringArray("monthStrings", monthStrings);
					timeChooseChartFragment.setArguments(bundle);
					// The picker is always added and never replaced, so this slot is only built
					// once, from onCreate.
					transaction.add(R.id.chart_choose,timeChooseChartFragment);
					break;
			case NEW_INDEX://数据标签
					ChartNewDataFragment chartNewDataFragment = new ChartNewDataFragment();
					bundle.putStringArray("indexNames", indexNames); 
					bundle.putStringArray("indexValue", indexValues);
					bundle.putStringArray("indexUnits", indexUnits);
					bundle.putInt("statusColor", statusColor);
					bundle.putInt("rescolor", rescolor);
					bundle.putString("status", status );
					chartNewDataFragment.setArguments(bundle);
					transaction.replace(R.id.new_index,chartNewDataFragment);
					break;
			case ADD_INDEX://添加备选项
					// Non-owners get no add form. The transaction is still committed, just with
					// nothing in it.
					if (isOwner) {
							AddRecordFragment addFragment = new AddRecordFragment();
							bundle.putInt("type",ChartTypeEnum.WEIGHT.getIndex());
							bundle.putString("userId", userId);
							addFragment.setArguments(bundle);
							transaction.add(R.id.add_index,addFragment);
					}
					break;
			default:
					break;
			}
			// Skips the commit when the activity is not running. The fragment is then dropped, not
			// queued.
			if(Util.isActivityRunning(this, this.getClass().getName())){
				transaction.commitAllowingStateLoss();
			}
	}
	
	
	/**
	 * Builds the chart fragment from the loaded list and map. The label format follows
	 * currentChoose, so callers must set currentChoose before calling this.
	 */
	private void initFragment(List<WeightBean> list, 
			Map<String,String> map, boolean isReplace){
			FragmentManager fragmentManager = getSupportFragmentManager();  
			FragmentTransaction transaction = fragmentManager.beginTransaction();  
			Bundle bundle = new Bundle();
			ChartViewFragment chartViewFragment = new ChartViewFragment();
			bundle.putFloatArray("data", WeightPresenter.preData(list));
			// Example: with currentChoose 2 the raw labels from the list go through
			// preLabelsForWeek. Modes 1 and any unknown value use preLabelsForTimes.
			if (currentChoose == 3) {
				bundle.putStringArray("labels", ChartUtil.preLabelsForMonth(WeightPresenter.getlabels(list)));
			}else if(currentChoose==2){
					bundle.putStringArray("labels",ChartUtil.preLabelsForWeek(WeightPresenter.getlabels(list)));
			}else{
					bundle.putStringArray("labels", ChartUtil.preLabelsForTimes(WeightPresenter.getlabels(list)));
			}
			// Throws if the map lacks "avg" or "max" or maps either to null.
			bundle.putString("avg", map.get("avg").trim());
			bundle.putString("max", map.get("max").trim());
			bundle.putString("statusUnit", statusUnit);
			// The mode and index are passed as strings, not ints.
			bundle.putString("currentChoose", ""+currentChoose);
			bundle.putString("currentIndex", ""+ currentIndex);
			chartViewFragment.setArguments(bundle);
			if (isReplace) {
					transaction.replace(R.id.chart_view, chartViewFragment);
			} else {
					transaction.add(R.id.chart_view, chartViewFragment);
			}
			// Commits even after the state is saved, so a late callback does not throw. The change
			// may be lost if the activity is later restored.
			transaction.commitAllowingStateLoss();
	}
	
	@Override
	//选择图表历史数据时间回调
	public void onTimeChoose(int resId, int chooseType, int chooseValue) {
			Bundle bundle = new Bundle();
			List<WeightBean> list = new ArrayList<WeightBean>();
			ChartViewFragment chartViewFragment = new ChartViewFragment();
			switch (resId) {
			case R.id.tv_datatype1://最近次数
					// Example: chooseValue 2 gives times[2] = 50, so the last 50 entries load and
					// the average is asked for with type 0 and "50".
					list = weightContrlloer.findWeightByTimes(userId,times[chooseValue]);
					map = weightContrlloer.getWeightAVG(0, userId, ""+times[chooseValue]);
				break;
			case R.id.tv_datatype2:
					list = weightContrlloer.findWeightByWeek(userId);
					// The week range takes no index, so null is passed as the range argument.
					map = weightContrlloer.getWeightAVG(1, userId, null);
				break;
			case R.id.tv_datatype3://最近几个月			
					list = weightContrlloer.findWeightByMonth(userId,monthStrings[chooseValue]);
					map = weightContrlloer.getWeightAVG(2, userId, monthStrings[chooseValue]);
					break;
			// The arrow buttons reload only for modes 1 and 3. For any other mode the list stays
			// empty and map keeps its previous value, though the mode and index below still
			// change.
			case R.id.btn_chooseLeft:
					if (chooseType == 1) {
							list = weightContrlloer.findWeightByTimes(userId, times[chooseValue]);
							map = weightContrlloer.getWeightAVG(0, userId, ""+times[chooseValue]);
					}else if(chooseType == 3){
							list = weightContrlloer.findWeightByMonth(userId,monthStrings[chooseValue]);
							map = weightContrlloer.getWeightAVG(2, userId, monthStrings[chooseValue]);
					}
        	break;
			case R.id.btn_chooseRight:
					if (chooseType==1) {
							list = weightContrlloer.findWeightByTimes(userId, times[chooseValue]);
							map = weightContrlloer.getWeightAVG(0, userId, ""+times[chooseValue]);
					}else if(chooseType == 3){
							list = weightContrlloer.findWeightByMonth(userId,monthStrings[chooseValue]);
							map = weightContrlloer.getWeightAVG(2, userId, monthStrings[chooseValue]);
					}
					break;
			default:
					break;
			}
			// These are stored before the chart is rebuilt because initFragment reads
			// currentChoose to pick the label format.
			currentChoose = chooseType;
			currentIndex = chooseValue;
			initFragment(list, map, true);
	}

	/**
	 * Opens the history timeline for weight. It passes the type index, the user and a fixed kg
	 * unit label.
	 */
	@Override
	public void onChartOnCilck() {
			Intent intent = new Intent(this, ChartHistoryActivity.class);
			Bundle b = new Bundle();
			b.putInt("type",ChartTypeEnum.WEIGHT.getIndex());
			b.putString("userId",userId);
			b.putString("unit", "单位:kg");
			intent.putExtras(b);
			startActivity(intent);
	}

	/**
	 * Reloads the chart for the stored range and then recomputes the latest-reading panel. It does
	 * nothing if the activity is not running.
	 */
	public void UIUpdate() {
			if (Util.isActivityRunning(this,this.getClass().getName())) {
					Bundle bundle = new Bundle();
					List<WeightBean> list = new ArrayList<WeightBean>();
					ChartViewFragment chartViewFragment = new ChartViewFragment();
					if (currentChoose == 1) {
							list = weightContrlloer.findWeightByTimes(userId,times[currentIndex]);
							map = weightContrlloer.getWeightAVG(0, userId, ""+times[currentIndex]);
					} else if (currentChoose == 2) {
							list = weightContrlloer.findWeightByWeek(userId);
							map = weightContrlloer.getWeightAVG(1, userId, null);
					} else {
							list = weightContrlloer.findWeightByMonth(userId,monthStrings[currentIndex]);
							map = weightContrlloer.getWeightAVG(2, userId, monthStrings[currentIndex]);
					}
					initFragment(list, map, true);
					WeightBean weightB = weightContrlloer.findNewWeights(userId);
					if(Util.isNotNull(weightB.getCreate_date())){
						indexValues = new String[]{
									weightB.getData(), 
									(Util.isNotNull(weightB.getBodyfat()))?weightB.getBodyfat():"无",
									(weightB.getBMI() == null)?"" :weightB.getBMI()};	
						statusColor  =  ChartColorUtil.weightColorWithWeightOfBMI(weightB.getBMI());//取数据状态颜色
						status = ChartColorUtil.weightResultWithWeight(weightB.getBMI());//取数据状态名字
						rescolor = ChartColorUtil.weightResColorWithWeightOfBMI(weightB.getBMI());
					}else{
						indexValues = new String[]{
								"一一", "一一", "一一"};
						statusColor = R.color.color_normal;
						rescolor = R.drawable.bg_result_normal;
						status = "一一";
					}
					// Replaces the panel so it shows the values just recomputed above.
					initFragment(NEW_INDEX, true);
			}
	}

	@Override
	public void onAddRecord() {
			UIUpdate();
			if (Util.NetworkAvailable(this)) {
					new Thread() {
							@Override
							public void run() {
									super.run();
									// The database query runs on a new thread, off the UI thread.
									List<WeightBeans> beans = weightContrlloer.findUnUploadWeight(userId);// 查找未上传数据
									List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
									for (WeightBeans bean : beans) {
											// One map per unsent record. These keys form the
											// request payload, so renaming them changes what the
											// server receives.
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("userId", bean.getUserId());
											map.put("weight", bean.getWeight());
											map.put("bodyfat", bean.getBodyfat());
											map.put("createDate",bean.getCreateDate());
											map.put("bmi", bean.getBmi());
											list.add(map);
									}
									// The activity passes itself as the callback, so the result
									// comes back through onDataPushed.
									WeightPresenter.requestWeight(
													WeightChartActivity.this,
													contrlloer,
													userId,
													RequestUrl.weightUrl,
													list,
													WeightChartActivity.this);
							};
					}.start();
			}
	}

	@Override
	public void OnRefresh() {
			// A refresh needs a stored user id and network access. Otherwise nothing is requested
			// and no callback fires.
			if (Util.isNotNull(spUtil.getUserId()) 
					&& Util.isNetworkAvailable(this)){
			new Thread() {
					@Override
					public void run() {
							super.run();
							// The last update time stored for the weight type and this user is
							// sent with the request. The pull result arrives in onDataPulled.
							String update_time = contrlloer.findUpdateTimeByType(ChartTypeEnum.WEIGHT.getIndex(),
									userId);
							WeightPresenter.getWeight(
											WeightChartActivity.this,
											weightContrlloer, 
											userId, 
											RequestUrl.getWeightUrl,
											update_time, 
											WeightChartActivity.this);
					}
			}.start();
		  }
	}
	@Override
	public void onDataPulled(boolean isSuccess) {
			if (isSuccess) {
					UIUpdate();
			}
	}

	@Override
	public void onDataPushed(boolean isSuccess) {
			// Only success shows a toast. A failed upload gives no message here.
			if (isSuccess) {
				//数据保存成功
				UIUtil.toast(this, "体重数据保存成功", true);
			}
	}
	
  @Override  
  	public void onResume() {  
      	super.onResume();  
      	JPushInterface.onResume(this);
      	MobclickAgent.onResume(this);
  	}  
      
  	@Override  
  	public void onPause() {  
      	super.onPause();  
      	JPushInterface.onPause(this);
      	MobclickAgent.onPause(this);
  	}  
	
}
