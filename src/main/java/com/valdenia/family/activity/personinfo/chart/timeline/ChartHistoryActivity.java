/*
 * Shows one user's history for a single measurement kind (blood sugar, blood pressure, steps,
 * weight, mood or sleep) as a two-level list grouped by day. onCreate inflates the layout and
 * calls initView. initView reads the type, user id and unit from the launching intent and passes
 * the type to dataInit. dataInit fetches the records through the controller and turns each one
 * into a DataModel with display strings, a time label and two color resources, then cuts the
 * sequence into per-day groups. The day labels become TitleModel rows for MyAdapter, which gets
 * the per-day lists as childData at the same indices, so the two lists must stay in step.
 */
package com.valdenia.family.activity.personinfo.chart.timeline;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartColorUtil;
import com.valdenia.family.bean.BloodPerssureBean;
import com.valdenia.family.bean.BloodSugarsBean;
import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.SleepsBean;
import com.valdenia.family.bean.WeightBean;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.enums.MoodEnum;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * 各项历史记录
 * 
 */
public class ChartHistoryActivity extends BaseActivity {

	/**
	 * One inner list per day; entry k holds the rows shown under day label k in titledata and
	 * data.
	 */
	private List<List<DataModel>> childData;
	/**
	 * Day labels, each the first ten characters of a record's create_date; dataInit only ever
	 * appends to this list.
	 */
	private List<String> titledata = new ArrayList<>();
	private ListView listView;
	/**
	 * Selects the switch branch in dataInit: 1 to 6 are handled; any other value leaves every list
	 * empty and the reminder text is shown.
	 */
	private int type;// 图表数据类型
	private Contrlloer contrlloer;
	private String userId;
	private TextView tv_unit;
	private String unit;// 单位
	private TextView tv_remind;
	/** 返回 */
	private ImageView history_back;
	private MyAdapter myAdapter;
	/**
	 * Header rows handed to MyAdapter; whether this list is empty decides between the list view
	 * and the empty-state text.
	 */
	private List<TitleModel> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_history);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		contrlloer = new Contrlloer(this);
		listView = (ListView) findViewById(R.id.lv_activety_main);
		tv_unit = (TextView) findViewById(R.id.history_title);
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		
		// getExtras() must not be null here; a missing "type" reads as 0, which no case handles,
		// so the empty state is shown.
		type = getIntent().getExtras().getInt("type");
		userId = getIntent().getExtras().getString("userId");
		unit = getIntent().getExtras().getString("unit");
		history_back = (ImageView) findViewById(R.id.history_back);
		history_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The unit string passed by the caller is shown in the header title view.
		tv_unit.setText(unit);
		dataInit(type);
	}

	/**
	 * Each branch walks the fetched records in order and closes a day group when the next record's
	 * date prefix differs or the last record is reached. For example, with prefixes A, A, B: at
	 * i=0 the next prefix is also A, so nothing closes. At i=1 the next is B, so [r0, r1] is
	 * stored under A and a fresh list starts. At i=2, the last record, [r2] is stored under B.
	 * Only neighbouring records are merged, so a date that appears again later gets a second
	 * group.
	 */
	public void dataInit(int type) {
		myAdapter = new MyAdapter(this);
		data = new ArrayList<TitleModel>();//adapter的数据源
		childData = new ArrayList<List<DataModel>>();
		List<ArrayList<String>> contentdata = new ArrayList<ArrayList<String>>();
		List<String> timedata = new ArrayList<String>();
		List<DataModel> dataModels = new ArrayList<DataModel>();
		/**
		 * 	日期列表
		 * 	日期列表	=	{//listview的第一层adapter的数据源
		 * 			日期1,
		 * 			日期2,
		 * 			日期3,
		 * 			......
		 *  }
		 *  数据列表	=	{	//listview的第二层的adapter的数据源
		 *  			类型1 , 参数1 , 参数2, 参数, 颜色id;
		 *  			类型2 , 参数1 , 参数2, 参数, 颜色id;
		 *  			类型3 , 参数1 , 参数2, 参数, 颜色id;
		 *  			......
		 *  }
		 *  日期类型相同的添加到数据列表
		 */
		switch (type) {
		case 1:// 血糖
			List<BloodSugarsBean> bloodSugarsBeans = (List<BloodSugarsBean>) contrlloer
					.findHistoryByType(type, userId);
			
			for (int i = 0; i < bloodSugarsBeans.size(); i++) {
				// Three display strings: the value, the condition, and the result text from
				// ChartColorUtil with line breaks removed so it stays on one line.
				ArrayList<String> contents = new ArrayList<String>();
				contents.add(bloodSugarsBeans.get(i).getValue());
				contents.add(bloodSugarsBeans.get(i).getCondition());
				contents.add(ChartColorUtil.bloodSugarResultWithBloodSugar(
						bloodSugarsBeans.get(i).getValue(),
						bloodSugarsBeans.get(i).getCondition()).replace("\n",
						""));
				contentdata.add(contents);
				// Characters 11 to 15 of create_date become the five-character time label, so
				// create_date must be at least 16 characters long or substring throws.
				timedata.add((bloodSugarsBeans.get(i).getCreate_date().substring(11, 16)==null?"00:00":bloodSugarsBeans.get(i).getCreate_date().substring(11, 16)));
				DataModel model = new DataModel();
				// contentdata grows in step with i, so get(i) is the list built just above.
				model.setContent(contentdata.get(i));
				model.setTime(timedata.get(i));
				// The image color sets the row marker's background; ItemAdapter applies the text
				// color only to the row's last string.
				model.setImageColor(ChartColorUtil
						.bloodSugarHistoryColorWithBloodSugar(
								bloodSugarsBeans.get(i).getValue(),
								bloodSugarsBeans.get(i).getCondition()));
				model.setTextColor(ChartColorUtil
						.bloodSugarColorWithBloodSugar(bloodSugarsBeans.get(i).getValue(), bloodSugarsBeans.get(i).getCondition()));
				dataModels.add(model);
				// A lone record both opens and closes its group, so it is stored at once under its
				// own date.
				if (bloodSugarsBeans.size() == 1) {
					//若只有一条数据则作为此条数据的日期
					titledata.add(bloodSugarsBeans.get(i).getCreate_date()
							.substring(0, 10));
					childData.add(dataModels);
				}else if(i < bloodSugarsBeans.size() - 1){
					//前一个日期和后一个日期不同则日期和数据分别添加到日期列表和数据列表
					if (!bloodSugarsBeans.get(i).getCreate_date()
							.substring(0, 10)
							.equals(bloodSugarsBeans.get(i + 1).getCreate_date()
									.substring(0, 10))) {
						titledata.add(bloodSugarsBeans.get(i).getCreate_date()
								.substring(0, 10));
						childData.add(dataModels);
						// A new list is needed because the stored one now belongs to childData;
						// reusing it would add the next day's rows to this day.
						dataModels = new ArrayList<DataModel>();
					}
				}else{
					//添加最后一个数据到日期列表和数据列表
					titledata.add(bloodSugarsBeans.get(i).getCreate_date()
							.substring(0, 10));
					// The last record closes whatever group is open, which holds it plus any
					// earlier records from the same day.
					childData.add(dataModels);
					
				}
			}
			break;
		case 2:// 血压
			List<BloodPerssureBean> bloodPerssureBeans = (List<BloodPerssureBean>) contrlloer
					.findHistoryByType(type, userId);
			if(bloodPerssureBeans.size()!=0){
				for (int i = 0; i < bloodPerssureBeans.size(); i++) {
					ArrayList<String> contents = new ArrayList<String>();
					// The high and low pressures are joined with a slash, e.g. 130 and 85 give
					// "130/85".
					contents.add(bloodPerssureBeans.get(i).getHighPressure()
							+ "/" + bloodPerssureBeans.get(i).getLowPressure());
					contents.add(bloodPerssureBeans.get(i).getPulse());
					// The condition is added only when Util.isNotNull accepts it, so a row has
					// three or four strings; ItemAdapter picks the margin from that count.
					if (Util.isNotNull(bloodPerssureBeans.get(i).getCondition())) {
						contents.add(bloodPerssureBeans.get(i).getCondition()
								.replace("\n", ""));
					}
					contents.add(ChartColorUtil.bloodPressureResultWithSystolic(
							bloodPerssureBeans.get(i).getHighPressure(),
							bloodPerssureBeans.get(i).getLowPressure()).replace("\n", ""));
					contentdata.add(contents);
					timedata.add((bloodPerssureBeans.get(i).getCreate_date().substring(11, 16)==null?"00:00":bloodPerssureBeans.get(i).getCreate_date().substring(11, 16)));
					DataModel model = new DataModel();
					model.setContent(contentdata.get(i));
					model.setTime(timedata.get(i));
					model.setImageColor(ChartColorUtil
							.bloodPressureHistoryColorWithSystolic(bloodPerssureBeans.get(i).getHighPressure(), bloodPerssureBeans.get(i).getLowPressure()));
					model.setTextColor(ChartColorUtil
							.bloodPressureColorWithSystolic(bloodPerssureBeans.get(i)
									.getHighPressure(), bloodPerssureBeans.get(i)
									.getLowPressure()));
					dataModels.add(model);
					if (bloodPerssureBeans.size() == 1) {
						titledata.add(bloodPerssureBeans.get(i).getCreate_date()
								.substring(0, 10));
						childData.add(dataModels);
					}else if(i < bloodPerssureBeans.size() - 1){
						if (!bloodPerssureBeans.get(i).getCreate_date()
								.substring(0, 10)
								.equals(bloodPerssureBeans.get(i + 1).getCreate_date()
										.substring(0, 10))) {
							titledata.add(bloodPerssureBeans.get(i).getCreate_date()
									.substring(0, 10));
							childData.add(dataModels);
							dataModels = new ArrayList<DataModel>();
						}
					}else{
						titledata.add(bloodPerssureBeans.get(i).getCreate_date()
								.substring(0, 10));
						childData.add(dataModels);
						
					}
				}
			}
			
			break;
		case 3:// 步数
			List<ChartBean> stepBeans = (List<ChartBean>) contrlloer
					.findHistoryByType(type, userId);
			for (int i = 0; i < stepBeans.size(); i++) {
				ArrayList<String> contents = new ArrayList<String>();
				contents.add(stepBeans.get(i).getData());
				// Step rows hold only the raw step data and its result text.
				contents.add(ChartColorUtil.stepResultWithStep(stepBeans.get(i).getData()).replace("\n", ""));
				contentdata.add(contents);
				timedata.add((stepBeans.get(i).getCreate_date().substring(11, 16)==null?"00:00":stepBeans.get(i).getCreate_date().substring(11, 16)));
				DataModel model = new DataModel();
				model.setContent(contentdata.get(i));
				model.setTime(timedata.get(i));
				model.setImageColor(ChartColorUtil.stepResHistoryColorWithStep(stepBeans.get(i).getData()));
				model.setTextColor(ChartColorUtil.stepColorWithStep(stepBeans.get(i).getData()));
				dataModels.add(model);
				if (stepBeans.size() == 1) {
					//若只有一条数据则作为此条数据的日期
					titledata.add(stepBeans.get(i).getCreate_date()
							.substring(0, 10));
					childData.add(dataModels);
				}else if(i < stepBeans.size() - 1){
					//前一个日期和后一个日期不同则日期和数据分别添加到日期列表和数据列表
					if (!stepBeans.get(i).getCreate_date()
							.substring(0, 10)
							.equals(stepBeans.get(i + 1).getCreate_date()
									.substring(0, 10))) {
						titledata.add(stepBeans.get(i).getCreate_date()
								.substring(0, 10));
						childData.add(dataModels);
						dataModels = new ArrayList<DataModel>();
					}
				}else{
					//添加最后一个数据到日期列表和数据列表
					titledata.add(stepBeans.get(i).getCreate_date()
							.substring(0, 10));
					childData.add(dataModels);
					
				}
			}
			break;
		case 4:// 体重
			List<WeightBean> weightBeans = (List<WeightBean>) contrlloer
					.findHistoryByType(type, userId);
			for (int i = 0; i < weightBeans.size(); i++) {
				ArrayList<String> contents = new ArrayList<String>();
				contents.add(weightBeans.get(i).getData());
				// The shown value is the weight data, but the result text and both colors come
				// from the BMI field.
				contents.add(ChartColorUtil.weightResultWithWeightOfBMI(weightBeans.get(i).getBMI()).replace("\n", ""));
				contentdata.add(contents);
				timedata.add((weightBeans.get(i).getCreate_date().substring(11, 16)==null?"00:00":weightBeans.get(i).getCreate_date().substring(11, 16)));
				DataModel model = new DataModel();
				model.setContent(contentdata.get(i));
				model.setTime(timedata.get(i));
				model.setImageColor(ChartColorUtil.weightResHistoryColorWithWeightOfBMI(weightBeans.get(i).getBMI()));
				model.setTextColor(ChartColorUtil.weightColorWithWeightOfBMI(weightBeans.get(i).getBMI()));
				dataModels.add(model);
				if (weightBeans.size() == 1) {
					//若只有一条数据则作为此条数据的日期
					titledata.add(weightBeans.get(i).getCreate_date()
							.substring(0, 10));
					childData.add(dataModels);
				}else if(i < weightBeans.size() - 1){
					//前一个日期和后一个日期不同则日期和数据分别添加到日期列表和数据列表
					if (!weightBeans.get(i).getCreate_date()
							.substring(0, 10)
							.equals(weightBeans.get(i + 1).getCreate_date()
									.substring(0, 10))) {
						titledata.add(weightBeans.get(i).getCreate_date()
								.substring(0, 10));
						childData.add(dataModels);
						dataModels = new ArrayList<DataModel>();
					}
				}else{
					//添加最后一个数据到日期列表和数据列表
					titledata.add(weightBeans.get(i).getCreate_date()
							.substring(0, 10));
					childData.add(dataModels);
					
				}
			}
			break;
		case 5:// 心情
			List<ChartBean> moodBeans = (List<ChartBean>) contrlloer
					.findHistoryByType(type, userId);
			for (int i = 0; i < moodBeans.size(); i++) {
				ArrayList<String> contents = new ArrayList<String>();
				// The stored mood data must parse as an integer, otherwise parseInt throws
				// NumberFormatException; MoodEnum maps it to a label, giving a one-string row.
				contents.add(MoodEnum.getValue(Integer.parseInt(moodBeans
						.get(i).getData())));
				contentdata.add(contents);
				timedata.add(moodBeans.get(i).getCreate_date().substring(11, 16)==null?"00:00":moodBeans.get(i).getCreate_date().substring(11, 16));
				DataModel model = new DataModel();
				model.setContent(contentdata.get(i));
				model.setTime(timedata.get(i));
				model.setImageColor(ChartColorUtil
						.moodHistoryColorWithMood(moodBeans.get(i).getData()));
				model.setTextColor(ChartColorUtil.moodColorWithMood(moodBeans.get(i).getData()));
				dataModels.add(model);
				if (moodBeans.size() == 1) {
					//若只有一条数据则作为此条数据的日期
					titledata.add(moodBeans.get(i).getCreate_date()
							.substring(0, 10));
					childData.add(dataModels);
				}else if(i < moodBeans.size() - 1){
					//前一个日期和后一个日期不同则日期和数据分别添加到日期列表和数据列表
					if (!moodBeans.get(i).getCreate_date()
							.substring(0, 10)
							.equals(moodBeans.get(i + 1).getCreate_date()
									.substring(0, 10))) {
						titledata.add(moodBeans.get(i).getCreate_date()
								.substring(0, 10));
						childData.add(dataModels);
						dataModels = new ArrayList<DataModel>();
					}
				}else{
					//添加最后一个数据到日期列表和数据列表
					titledata.add(moodBeans.get(i).getCreate_date()
							.substring(0, 10));
					childData.add(dataModels);
					
				}
			}
			break;
		case 6:// 睡眠
			List<SleepsBean> sleepBeans = (List<SleepsBean>) contrlloer
					.findHistoryByType(type, userId);
			for (int i = 0; i < sleepBeans.size(); i++) {
				ArrayList<String> contents = new ArrayList<String>();
				// Durations come from the wake and start times: getDurtionByType with mode 1 gives
				// the shown text, while getDurtion feeds the result text and both colors.
				contents.add(DateUtil.getDurtionByType(sleepBeans.get(i)
						.getWakeTime(), sleepBeans.get(i).getStartTime(), 1));
				contents.add(ChartColorUtil.sleepResultWithSleepDuration(DateUtil
						.getDurtion(sleepBeans.get(i).getWakeTime(),
								sleepBeans.get(i).getStartTime())).replace("\n", ""));
				contentdata.add(contents);
				DataModel model = new DataModel();
				model.setContent(contentdata.get(i));
				// Sleep rows get a blank time label of spaces instead of a clock time, so no time
				// substring is taken from create_date in this branch.
				model.setTime("    ");
				model.setImageColor(ChartColorUtil.sleepHistoryColorWithSleepDuration(DateUtil
						.getDurtion(sleepBeans.get(i).getWakeTime(),
								sleepBeans.get(i).getStartTime())));
				model.setTextColor(ChartColorUtil.sleepColorWithSleepDuration(DateUtil
						.getDurtion(sleepBeans.get(i).getWakeTime(),
								sleepBeans.get(i).getStartTime())));
				dataModels.add(model);
				if (sleepBeans.size() == 1) {
					//若只有一条数据则作为此条数据的日期
					titledata.add(sleepBeans.get(i).getCreate_date()
							.substring(0, 10));
					childData.add(dataModels);
				}else if(i < sleepBeans.size() - 1){
					//前一个日期和后一个日期不同则日期和数据分别添加到日期列表和数据列表
					if (!sleepBeans.get(i).getCreate_date()
							.substring(0, 10)
							.equals(sleepBeans.get(i + 1).getCreate_date()
									.substring(0, 10))) {
						titledata.add(sleepBeans.get(i).getCreate_date()
								.substring(0, 10));
						childData.add(dataModels);
						dataModels = new ArrayList<DataModel>();
					}
				}else{
					//添加最后一个数据到日期列表和数据列表
					titledata.add(sleepBeans.get(i).getCreate_date()
							.substring(0, 10));
					childData.add(dataModels);
					
				}
			}
			break;
		default:
			break;
		}
		//循环添加日期
		for (int i = 0; i < titledata.size(); i++) {
			TitleModel model = new TitleModel();
			model.setTitle(titledata.get(i));
			data.add(model);
		}
		// With no day groups, the list is hidden and the reminder text is shown; the adapter is
		// attached only when there is data.
		if(data.size()==0){
			listView.setVisibility(View.GONE);
			tv_remind.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			tv_remind.setVisibility(View.GONE);
			//添加adapter数据
			myAdapter.setData(data);
			myAdapter.setChildData(childData);
			listView.setAdapter(myAdapter);
		}
	}

	/**
	 * MobclickAgent.onResume here pairs with MobclickAgent.onPause below, so the analytics page
	 * session opens and closes with the activity.
	 */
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
