/*
 * Shows a pull-to-refresh list of family members' health records under date headings, and opens
 * the matching chart screen when a record is tapped. Pages come from a Volley GET whose URL ends
 * in the current user id and an offset. Pulling down reloads from offset 0 and caches the JSON,
 * falling back to that cache on failure, while pulling up asks from the count already held and
 * appends. Each page is parsed by Gson, turned into display members by getRealList and flattened
 * into date strings and members by putInList. It is then handed to the adapter before
 * drawHeightLine resizes the timeline view to the list height and ends the refresh.
 */
package com.valdenia.family.activity.personinfo.main.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.activity.BloodPressureChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.BloodSugarsChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.MoodChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.SleepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.StepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.WeightChartActivity;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartColorUtil;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.adapter.NewsChildAdapter;
import com.valdenia.family.bean.FamilyMember;
import com.valdenia.family.bean.FamilyNumber;
import com.valdenia.family.controller.MessageCache;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.DeviceInfoHelper;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "MessageFragment";
	View root;
	View headLine;
	PullToRefreshListView listView;
	ImageView nodata;
	/**
	 * Every member loaded so far across pages, in server order. Its size is the offset sent when
	 * pulling up for the next page, and a pull-down replaces its contents.
	 */
	ArrayList<FamilyMember> NumberList = new ArrayList<FamilyMember>();
	/**
	 * Flattened adapter data built by putInList: a date String followed by that date's
	 * FamilyMember rows, repeated per date. onItemClick tells the two kinds apart by type.
	 */
	ArrayList<Object> list = new ArrayList<Object>();
	NewsChildAdapter newsChildAdapter;
	MainActivity mainCtivity;
	RequestQueue reQueue;
	SharePreferenceUtil spUtil;
	public String url = null;
	Handler handler = new Handler();
	Gson gson = new Gson();
	/**
	 * Set by onItemClick and read by toNext after the optional family check. It holds whether the
	 * viewer owns the tapped record, alongside userId and type below.
	 */
	boolean  isOwner = false;
	public int userId,type;
	/**
	 * Stays true until an empty or null response has shown the no-data image. After that, an empty
	 * (non-null) response skips the image and rebuilds the list from nothing.
	 */
	public boolean isFirst=true;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_newsinfo, container, false);
		listView = (PullToRefreshListView) root.findViewById(R.id.lv);
		headLine = root.findViewById(R.id.headerLine);
		nodata = (ImageView) root.findViewById(R.id.nodata);
		
		BitmapDrawable bitmapDrawable = ImageUtil.getBitmap(getActivity(),
				R.drawable.nodata_message);
		nodata.setBackgroundDrawable(bitmapDrawable);
		// The cast requires the host activity to be MainActivity; it serves as Context and
		// launches the chart activities.
		mainCtivity = (MainActivity) getActivity();
		return root;
	}

	private LoadingDialog loadingDialog;
	private LoadingDialog otherLoading;
	private MessageCache messgaeCache;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Two dialogs: loadingDialog covers the first load and is closed by HeadLineAction or the
		// empty-result branch, while otherLoading covers the tap-to-chart check.
		loadingDialog = new LoadingDialog(mainCtivity);
		otherLoading = new LoadingDialog(mainCtivity);
		reQueue = VolleyUtil.initialize(mainCtivity);
		messgaeCache = new MessageCache();
		spUtil = new SharePreferenceUtil(mainCtivity, "");
		// Offset 0 asks for the first page.
		url = RequestUrl.newsUrl + spUtil.getUserId() + "/0";
		newsChildAdapter = new NewsChildAdapter(mainCtivity, list);
		listView.setAdapter(newsChildAdapter);
		listView.setOnItemClickListener(this);
		
		// The request is queued asynchronously and its response is delivered later, so showing the
		// dialog after queuing still shows it before any handler can dismiss it.
		initDataForPullDown(url);
		loadingDialog.show();
		// Only the footer (pull-up) labels are customised; (false, true) selects the end layout.
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载");
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mainCtivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(label);
				// Rebuilt because onPullUpToRefresh overwrites the shared url field with a
				// non-zero offset.
				url = RequestUrl.newsUrl + spUtil.getUserId() + "/0";
				initDataForPullDown(url);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载回调
				String label = DateUtils.formatDateTime(mainCtivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy(false, true)
						.setLastUpdatedLabel(label);
				// The offset equals the number of members already held, e.g. with 20 members held
				// the request ends in "/20".
				url = RequestUrl.newsUrl + spUtil.getUserId() + "/"
						+ NumberList.size();
				initDataForPullUP(url);
			}

		});

	}

	// 下拉
	private void initDataForPullDown(String url) {

		// On failure the last pull-down JSON saved by MessageCache is displayed instead of the
		// live data.
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				Toast.makeText(mainCtivity, R.string.request_error, 0).show();
				String json = messgaeCache.readFromCache(mainCtivity);
				refreshListView(json);
			}
		};
		ResponseHandler responseHandler = new ResponseHandler() {
			
			@Override
			public void handler(Object respBean) {
				// Only pull-down responses are cached, so the cache holds a page that starts at
				// offset 0.
				messgaeCache.writeInCache(respBean.toString(), mainCtivity);
				refreshListView(respBean.toString());
			}
		};
		reQueue.add(new RequestUtil().JSONArrayRequestGET(url, mainCtivity,
				responseHandler, errorHandler));

	}

	/**
	 * Replaces the whole list with one parsed page. Java precedence makes the test data == null ||
	 * (empty && isFirst): a null result always shows the no-data image, an empty one only while
	 * isFirst holds. The image is hidden first so a later non-empty page removes it.
	 */
	private void refreshListView(String json) {
		if (nodata.getVisibility() != View.GONE) {
			nodata.setVisibility(View.GONE);
		}
		ArrayList<FamilyNumber> data = gson.fromJson(json,
				new TypeToken<List<FamilyNumber>>() {
				}.getType());
		//根据数据条数判断是否有无数据空称
		if (data == null || data.size() == 0 && isFirst) {
			nodata.setVisibility(View.VISIBLE);
			if(loadingDialog.isShowing())
			loadingDialog.dismiss();
			// This branch must end the refresh itself because drawHeightLine, which normally does
			// it, is not reached here.
			listView.onRefreshComplete();
			isFirst=false;

		
		} else {
			List<FamilyMember> familyMemberList = getRealList(data);
			NumberList.clear();
			NumberList.addAll(familyMemberList);
			putInList(NumberList);
			newsChildAdapter.setList(list);
			newsChildAdapter.notifyDataSetChanged();
			// 测量ListView
			drawHeightLine();
			
		}

	}

	
	
	/**
	 * 对获取的数据进行处理成具体显示的数据
	 */
	public List<FamilyMember> getRealList(List<FamilyNumber> data) {
		// Null records are skipped, so the result can be shorter than data.
		List<FamilyMember> list = new ArrayList<FamilyMember>();
		for (FamilyNumber familyNumber : data) {
			if (familyNumber != null) {
				// 获取userId，头像，昵称，createby,messageId为传入构造函数获取参数
				int userId = familyNumber.getUserId();
				int createBy = familyNumber.getCreateBy();
				int messageId = familyNumber.getMessageId();
				String nickName = familyNumber.getNickName();
				String date = familyNumber.getDate();
				String time = familyNumber.getTime();
				String headImag = familyNumber.getHeadImg();
				FamilyMember familyMember = new FamilyMember(userId, createBy,
						messageId, nickName, date, time, headImag);
				String message = ChartColorUtil.getMessage(familyNumber.messageId);
				//设置健康类型标题，获取属性根据健康类型messageId而定
				familyMember.setMessage(message);
				// Defaults kept for a messageId outside 1 to 6: colour resource 0 and the fixed
				// text.
				int colorResource = 0;
				String rightContent = "正常显示";
				switch (familyNumber.messageId) {
				case 1://血压
					int highPressure = familyNumber.getIndexObject()
							.getHighPressure();
					int lowerPressure = familyNumber.getIndexObject()
							.getLowPressure();
					//设置颜色和相应的内容
					rightContent = ChartColorUtil.bloodPressureMessage(
							highPressure, lowerPressure);
					// Verdict text and colour both come from the two pressures; the pulse is only
					// stored.
					colorResource = ChartColorUtil
							.messageBloodPressureBankground(
									String.valueOf(highPressure),
									String.valueOf(lowerPressure));
					familyMember.setHighPressure(highPressure);
					familyMember.setLowPressure(lowerPressure);
					familyMember.setPulse(familyNumber.getIndexObject()
							.getPulse());
					break;

				case 2://血糖
					 int conditions = familyNumber.getIndexObject()
									.getConditions();
					 String bloodSugarsValue = familyNumber.getIndexObject()
							.getBloodSugarsValue();
					 rightContent = ChartColorUtil.bloodSugarResultMessage(
							 bloodSugarsValue, conditions + "");

					colorResource = ChartColorUtil.messageBloodSugarBg(
							bloodSugarsValue, conditions + "");
					familyMember.setBloodSugarsValue(bloodSugarsValue);
					familyMember.setConditions(conditions);
					break;

				case 3://情绪
					int mood = familyNumber.getIndexObject().getMood();
					 // Mood gets an image resource as well as a colour, and ChartColorUtil takes
					 // the numeric mood as a string.
					 int moodImage = ChartColorUtil.moodResColorWithMood(mood+"");
					 
					rightContent = ChartColorUtil.moodContentMessage(mood+"");
					 
					colorResource = ChartColorUtil.messageMoodBackground(
							mood + "");
					familyMember.setMood(mood);
					familyMember.setMoodImage(moodImage);
					break;

				case 4://睡眠
					String startTime = familyNumber.getIndexObject()
							.getStartTime();
					String wakeTime = familyNumber.getIndexObject()
							.getWakeTime();
					// Both the text duration (format type 2) and the integer duration come from
					// the same wake and start times; only the integer drives the verdict and
					// colour.
					String duration = DateUtil.getDurtionByType(wakeTime,
							startTime, 2);
					int sleepMinutes = DateUtil.getDurtion(wakeTime, startTime);

					rightContent = ChartColorUtil
							.sleepResultForMessage(sleepMinutes);
					colorResource = ChartColorUtil
							.messageSleepBackground(sleepMinutes);
					familyMember.setDuration(duration);
					break;

				case 5://步数
					double steps = familyNumber.getIndexObject().getSteps();
					rightContent = ChartColorUtil.stepResultMessage(steps+"");
					
					colorResource = ChartColorUtil
							.messageStepsBg(steps + "");
					familyMember.setSteps(steps);
					break;

				case 6://体重
					String weight = familyNumber.getIndexObject().getWeight()
							;
					String bmi=familyNumber.getIndexObject().getBmi();
					   // The weight verdict and colour depend on BMI alone; the weight string is
					   // only stored.
					   rightContent = ChartColorUtil.weightResultWithWeightOfBMI(bmi);
					
					colorResource = ChartColorUtil.messageWeightBg(
							bmi);
					familyMember.setWeight(weight);
					familyMember.setBmi(bmi);
					break;

				}
				familyMember.setColorResource(colorResource);
				familyMember.setContent(rightContent);
				list.add(familyMember);
			}

		}
		return list;
	}

	// 上拉
	private void initDataForPullUP(String url) {
		// A failed page only ends the refresh; members already held stay as they were.
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				UIUtil.toast(mainCtivity, "网络异常，请稍后重试。", false);
				listView.onRefreshComplete();
			}
		};
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				ArrayList<FamilyNumber> data = gson.fromJson(
						respBean.toString(),
						new TypeToken<List<FamilyNumber>>() {
						}.getType());
				if (data.size() == 0) {
				
				}
				// The new page is appended to NumberList and the whole list is regrouped, so a
				// date spanning two pages still gets one heading.
				List<FamilyMember> familyMemberList = getRealList(data);
				NumberList.addAll(familyMemberList);
				putInList(NumberList);
				newsChildAdapter.setList(list);
				newsChildAdapter.notifyDataSetChanged();
				drawHeightLine();
				
			}
		};

		reQueue.add(new RequestUtil().JSONArrayRequestGET(url, mainCtivity,
				responseHandler, errorHandler));
	}

	/**
	 * Groups members under their date string in order of first appearance and flattens that into
	 * list. Example: m1 (date A), m2 (B), m3 (A) give [A, m1, m3, B, m2], so same-day members
	 * become adjacent even if the server interleaved them. The parameter shadows the NumberList
	 * field.
	 */
	public void putInList(List<FamilyMember> NumberList) {
		list.clear();
		//利用LinkedHashMap可以保留存入的相对顺序
		LinkedHashMap<String, ArrayList<FamilyMember>> userfulMap = new LinkedHashMap<String, ArrayList<FamilyMember>>();

		for (FamilyMember temp : NumberList) {

			String updateTime = temp.getDate();

			if (userfulMap.containsKey(updateTime)) {

				ArrayList<FamilyMember> existList = userfulMap.get(updateTime);
				existList.add(temp);
				userfulMap.put(updateTime, existList);

			} else {

				ArrayList<FamilyMember> realList = new ArrayList<FamilyMember>();
				realList.add(temp);
				userfulMap.put(updateTime, realList);
			}

		}
		for (Map.Entry<String, ArrayList<FamilyMember>> myentry : userfulMap
				.entrySet()) {
			if (!list.contains(myentry.getKey()))
				list.add(myentry.getKey());
			list.addAll(myentry.getValue());
		}
	}
	
	//动态设置ListView的高度
	private int lineHeight;
	/**
	 * Sums the measured height of every adapter row, measured unconstrained with measure(0, 0),
	 * then subtracts half the height of the second-to-last row. Example: rows of 40, 80 and 80 px
	 * give 200 - 80/2 = 160. Returns 0 when there is no adapter.
	 */
	private int getListViewHeight(ListView listView) {  
        ListAdapter listAdapter = listView.getAdapter();  
        int totalchildHeight = 0;
        Log.i(TAG, "DeviceInfoHelper.screenDensity:" + DeviceInfoHelper.screenDensity);
        if (listAdapter == null) {  
            return 0;  
        } else {  
            int lastIndex = (listAdapter.getCount() - 2);  
            View view = listAdapter.getView(lastIndex, null, listView);  
            view.measure(0, 0);  
			int secondheight = view.getMeasuredHeight();  
            for (int index = 0; index < listAdapter.getCount(); index++) {  
                view = listAdapter.getView(index, null, listView);  
                view.measure(0, 0);
                
                totalchildHeight += view.getMeasuredHeight();  
            }  
         
            totalchildHeight -= secondheight/2;
            
            return totalchildHeight;  
        }  
    }  

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List indices are taken as one less than the reported position, so position 1 maps to
		// list[0]; taps on date headings (Strings) do nothing.
		Object object = list.get(position - 1);
		if (!(object instanceof String)) {
			FamilyMember familyMember = (FamilyMember) object;
			int currentId = Integer.parseInt(spUtil.getUserId());
			userId = familyMember.getUserId();
			int createBy = familyMember.getCreateBy();
			// The viewer owns the record if it is about themself or they created it.
			isOwner = currentId == userId || currentId == createBy;
			type = familyMember.getMessageId();
			isJump(currentId);
		}
	}

	/**
	 * Opens the chart directly for the viewer's own records; otherwise asks the server whether
	 * both users share a family, and only a successful reply leads to toNext. A 400 reply is
	 * reported as not being in the same family, any other failure as a network error.
	 */
	public void isJump(int currentId) {
		ErrorHandler errorHandler = new ErrorHandler() {
			
			@Override
			public void handler(VolleyError error) {
				if(otherLoading.isShowing())
					otherLoading.dismiss();
				if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
					UIUtil.toast(mainCtivity, "该成员和您不在一个家庭，无法为您显示成员信息", false);
				} else {
					UIUtil.toast(mainCtivity, "网络异常，请稍后重试。", false);
				}

			}
		};
		
		ResponseHandler responseHandler = new ResponseHandler() {
			
			@Override
			public void handler(Object respBean) {
				toNext();

			}
		};
		// Shown here and dismissed either in the error handler or in toNext.
		otherLoading.show();
		if (currentId ==  userId) {
			
			toNext();
		} else {
			String isSameFamily = RequestUrl.isSameFamily + currentId + "/"
					+  userId;
			Log.i(TAG, isSameFamily);
			reQueue.add(new RequestUtil().StringRequestGET(isSameFamily,
					mainCtivity, responseHandler, errorHandler));
		}

	}

	/**
	 * Maps type 1 to 6 to the blood pressure, blood sugar, mood, sleep, step or weight chart,
	 * passing userId as a string and isOwner. Any other type only dismisses the dialog.
	 */
	public void toNext() {

		Bundle bundle = new Bundle();
		bundle.putString("userId", userId + "");
		bundle.putBoolean("isOwner", isOwner);
		Intent intent = null;

		switch (type) {
		case 1:
			intent = new Intent(mainCtivity, BloodPressureChartActivity.class);
			intent.putExtras(bundle);
			break;
		case 2:
			intent = new Intent(mainCtivity, BloodSugarsChartActivity.class);
			intent.putExtras(bundle);
			break;
		case 3:
			intent = new Intent(mainCtivity, MoodChartActivity.class);
			intent.putExtras(bundle);
			break;
		case 4:
			intent = new Intent(mainCtivity, SleepChartActivity.class);
			intent.putExtras(bundle);
			break;
		case 5:
			intent = new Intent(mainCtivity, StepChartActivity.class);
			intent.putExtras(bundle);
			break;
		case 6:
			intent = new Intent(mainCtivity, WeightChartActivity.class);
			intent.putExtras(bundle);
			break;

		}

		if(otherLoading.isShowing())
			otherLoading.dismiss();
		if (intent != null)
			mainCtivity.startActivity(intent);
		
	}

/**
 * Posts HeadLineAction with a 5 ms delay from a new thread. The Handler was created with the
 * fragment, so the action runs on the looper of the thread that constructed it, not on the new
 * thread.
 */
private void drawHeightLine(){
	new Thread() {
		public void run() {
			
		handler.postDelayed(new HeadLineAction(), 5);
		
		};
	}.start();
}
	/**
	 * Sizes the timeline view to the list content height, then ends the pull refresh and closes
	 * the initial loading dialog. This is the finishing step of every load that reaches the
	 * adapter. The cast requires headLine to sit in a RelativeLayout.
	 */
	public class HeadLineAction implements Runnable{

		@Override
		public void run() {
			android.widget.RelativeLayout.LayoutParams linearParams =(android.widget.RelativeLayout.LayoutParams) headLine.getLayoutParams();
            
			
	        // 按列表内容高度设置时间线的高度
	       lineHeight = getListViewHeight(listView.getRefreshableView());
	        
	       linearParams.height = lineHeight;
	      
	        headLine.setLayoutParams(linearParams);
	        listView.onRefreshComplete();
            if(loadingDialog.isShowing()){
  			  loadingDialog.dismiss();
  			  }
			
		}
		
	}
}
