/*
 * Syncs sleep records between local storage and the server and shapes them for a chart.
 * requestSleep uploads a list of SleepsBeans as JSON and, on success, records the server's
 * lastUpdateDate for the sleep chart type through Contrlloer. getSleep downloads the records for a
 * user and update date, maps each JSON object to a SleepsBean and stores the list through
 * SleepContrlloer. preData and getlabels turn a list into hours slept and creation-date labels at
 * matching indexes. All methods are static and keep no state, and outcomes are reported through
 * the Sleep interface.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.bean.SleepsBean;
import com.valdenia.family.bean.SleepsBeans;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.controller.SleepContrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.enums.SleepEunm;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 描 述：测量睡眠的时候保存数据和得到数据
 */
public class SleepPresenter {

	/**
	 * onDataPulled reports a download from getSleep; onDataPushed reports an upload from
	 * requestSleep.
	 */
	public interface Sleep {
		public void onDataPulled(boolean b);

		public void onDataPushed(boolean b);
	}

	/**
	 * beans is serialized to JSON before the request is built, so later changes to the list do not
	 * affect the body.
	 */
	public static void requestSleep(final Context context,
			final Contrlloer contrlloer, final String userId, final String url,
			List<SleepsBeans> beans, final Sleep sleep) {

		String params = DataUtil.objectToJSON(beans);
		RequestQueue mRequestQueue;
		Responselistener resp = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				sleep.onDataPushed(false);
			}

			@Override
			public void onResponse(Object response) {
				String json = response.toString();
				Map<String, String> map = DataUtil.jsonToObject(json);
				if (map != null) {
					// The server's lastUpdateDate is saved against the sleep chart index and this
					// user before onDataPushed(true), so the listener runs after the date is
					// stored.
					String update_date = map.get("lastUpdateDate");
					contrlloer.updateStatusByType(
							ChartTypeEnum.SLEEP.getIndex(), userId, update_date);
					sleep.onDataPushed(true);
				}

			}

		};
		mRequestQueue = VolleyUtil.initialize(context);
		mRequestQueue.add(RequestUtil.JSONRequestPost(context, url, params,
				resp));
	}

	/**
	 * Builds the URL as url + userId + "/" + update_date: a url ending in "/" and user "42" give
	 * "<url>42/<update_date>".
	 */
	public static void getSleep(final Context context,
			final SleepContrlloer sleepContrlloer, final Contrlloer contrlloer,
			final String userId, final String url, final String update_date,
			final Sleep sleep) {
		final RequestQueue reQueue = VolleyUtil.initialize(context);
		ErrorHandler errorListener = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				sleep.onDataPulled(false);
			}
		};
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				List<Map<String, Object>> respList = new ArrayList<Map<String, Object>>();
				// The parsed list replaces the empty ArrayList created on the line above; each
				// element is read as a map of JSON field names to values.
				respList = DataUtil.jsonToObject(respBean.toString(), List.class);
				List<SleepsBean> list = new ArrayList<SleepsBean>();
				for (Map<String, Object> map : respList) {
					SleepsBean bean = new SleepsBean();
					// Concatenating with "" turns whatever type the parser produced into text, and
					// a missing userId becomes the text "null".
					bean.setUser_id("" + map.get("userId"));
					bean.setCreate_date((String) map.get("createDate"));
					// Every downloaded record is stored with status 1, the same value
					// StepPresenter.getStep sets.
					bean.setStatus(1);
					bean.setUpdate_date((String) map.get("updateDate"));
					// The numeric "conditions" value goes through String.valueOf and
					// Integer.parseInt into SleepEunm.getValue, which gives the quality label;
					// when Util.isNotNull rejects it, quality is the empty string.
					bean.setQuality(Util.isNotNull(map.get("conditions")) ? SleepEunm
							.getValue(Integer.parseInt(String.valueOf(map
									.get("conditions")))) : "");
					bean.setStartTime((String) map.get("startTime"));
					bean.setWakeTime((String) map.get("wakeTime"));
					list.add(bean);
				}
				// Records are stored before onDataPulled(true), so the listener can read them back
				// from SleepContrlloer.
				sleepContrlloer.addSleep(list);
				sleep.onDataPulled(true);
			}
		};
		reQueue.add(new RequestUtil().JSONArrayRequestGET(url + userId + "/"
				+ update_date, context, responseHandler, errorListener));

	}

	/**
	 * Returns null for an empty list; otherwise it returns one value per bean, where a bean
	 * without a start time keeps the array default 0 and every other bean gets the
	 * wake-minus-start duration from DateUtil.getDurtionToHours parsed as a float.
	 */
	public static float[] preData(List<SleepsBean> list) {
		float[] datas = null;
		if (list.size() != 0) {
			datas = new float[list.size()];
			for (int i = 0; i < list.size(); i++) {
				if(Util.isNotNull(list.get(i).getStartTime())){
					datas[i] = Float.parseFloat(DateUtil.getDurtionToHours(list.get(i).getWakeTime(), list.get(i).getStartTime()));
				}
			}
		}

		return datas;
	}

	/**
	 * Produces one creation-date label per bean in list order, so label i lines up with preData's
	 * value i; an empty list gives an empty list here but null from preData.
	 */
	public static List<String> getlabels(List<SleepsBean> list) {

		List<String> labels = new ArrayList<String>();
		for (SleepsBean bean : list) {
			labels.add(bean.getCreate_date());
		}
		return labels;
	}

}
