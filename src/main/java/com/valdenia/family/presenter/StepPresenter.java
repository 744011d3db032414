/*
 * Syncs step-count records between local storage and the server and shapes them for a chart.
 * requestStep uploads StepBeans as JSON and, on success, stores the server's lastUpdateDate for
 * the step chart type through Contrlloer. getStep downloads the records for a user and update
 * date, keeps only those with a step count and stores them as ChartBeans through StepContrlloer.
 * preData and getlabels then produce step values and creation-date labels at matching indexes. The
 * class keeps no state and reports outcomes through the Step interface.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.StepBean;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.controller.StepContrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StepPresenter {

	/**
	 * onDataPulled reports a download from getStep; onDataPushed reports an upload from
	 * requestStep.
	 */
	public interface Step {
		public void onDataPulled(boolean b);

		public void onDataPushed(boolean b);
	}

	public static void requestStep(final Context context,
			final Contrlloer contrlloer, final String userId, final String url,
			List<StepBean> beans, final Step step) {
		// The beans are serialized up front, and the resulting JSON string is the POST body.
		String params = DataUtil.objectToJSON(beans);
		RequestQueue mRequestQueue;
		Responselistener resp = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				step.onDataPushed(false);
			}

			@Override
			public void onResponse(Object response) {
				String json = response.toString();
				Map<String, String> map = DataUtil.jsonToObject(json);
				if (map != null) {
					// The returned lastUpdateDate is saved under the step chart index and this
					// user before onDataPushed(true) fires.
					String update_date = map.get("lastUpdateDate");
					contrlloer.updateStatusByType(
							ChartTypeEnum.STEP.getIndex(), userId, update_date);
					step.onDataPushed(true);
				}

			}

		};
		mRequestQueue = VolleyUtil.initialize(context);
		mRequestQueue.add(RequestUtil.JSONRequestPost(context, url, params,
				resp));
	}

	/**
	 * The URL is url + userId + "/" + update_date, the same scheme SleepPresenter.getSleep uses.
	 */
	public static void getStep(final Context context, final StepContrlloer stepContrlloer, final String userId,
			final String url, final String update_date,
			final Step step) {
		final RequestQueue reQueue = VolleyUtil.initialize(context);
		ErrorHandler errorListener = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				step.onDataPulled(false);
			}
		};
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				List<Map<String, Object>> respList = new ArrayList<Map<String, Object>>();
				respList = DataUtil.jsonToObject(respBean.toString(), List.class);
				List<ChartBean> list = new ArrayList<ChartBean>();
				for (Map<String, Object> map : respList) {
					ChartBean bean = new ChartBean();
					// Concatenating with "" stores the id as text, and a missing userId becomes
					// "null".
					bean.setUser_id("" + map.get("userId"));
					bean.setCreate_date((String) map.get("createDate"));
					bean.setStatus(1);
					bean.setUpdate_date((String) map.get("updateDate"));
					// A record with no step count is skipped, since preData could not
					// parse it.
					if (map.get("steps") == null) {
						continue;
					}
					// The step count is stored as text, for example "8532", and preData later
					// parses it back to a float.
					bean.setData("" + map.get("steps"));
					list.add(bean);
				}
				// The list holds only records that had a step count; it is stored before
				// onDataPulled(true) is called.
				stepContrlloer.addStep(list);
				step.onDataPulled(true);
			}
		};
		reQueue.add(new RequestUtil().JSONArrayRequestGET(url + userId + "/"
				+ update_date, context, responseHandler, errorListener));

	}

	/**
	 * Returns null for an empty list; otherwise every bean's data must be numeric text, since
	 * "8532" parses to 8532.0f and a non-numeric value throws NumberFormatException.
	 */
	public static float[] preData(List<ChartBean> list) {
		float[] datas = null;
		if (list.size() != 0) {
			datas = new float[list.size()];
			for (int i = 0; i < list.size(); i++) {
				datas[i] = Float.parseFloat(list.get(i).getData());
			}
		}

		return datas;
	}

	/**
	 * Because getStep drops records without steps, label i and preData's value i come from the
	 * same stored bean.
	 */
	public static List<String> getlabels(List<ChartBean> list) {

		List<String> labels = new ArrayList<String>();
		for (ChartBean bean : list) {
			labels.add(bean.getCreate_date());
		}
		return labels;
	}

}
