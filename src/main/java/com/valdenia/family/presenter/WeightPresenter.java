/*
 * Syncs weight readings with the server and prepares them for charting. requestWeight POSTs local
 * readings and, on success, records the server's lastUpdateDate through the controller. getWeight
 * fetches readings for a user and date, turns each JSON map into a WeightBean, stores the list
 * through WeightContrlloer, then signals through Weight. preData and getlabels turn the same bean
 * list into a value array and a label list in matching order; every method is static and keeps no
 * state.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.bean.WeightBean;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.controller.WeightContrlloer;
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

public class WeightPresenter {


	/**
	 * onDataPushed reports the outcome of requestWeight and onDataPulled that of getWeight; a true
	 * pull is sent only after the beans are stored.
	 */
	public interface Weight {

		void onDataPushed(boolean status);

		void onDataPulled(boolean status);

	}


	/**
	 * 上传体重数据
	 *
	 * @param context
	 */
	public static void requestWeight(Context context, final Contrlloer weightController, String user_id, String url, List<Map<String, Object>> weightBean, final Weight weight) {

		// The list of reading maps is serialized into the POST body by DataUtil.objectToJSON.
		String para = DataUtil.objectToJSON(weightBean);

		Responselistener responseHandler = new Responselistener() {

			@Override
			public void onResponse(Object respBean) {

				// If the response parses to a map, its lastUpdateDate (null when absent) is saved
				// as the weight chart's status for this user; onDataPushed(true) fires even when
				// parsing yields null.
				Map<String, String> resp = DataUtil.jsonToObject(respBean.toString());
				if (resp != null) {
					String update_date = resp.get("lastUpdateDate");
					weightController.updateStatusByType(ChartTypeEnum.WEIGHT.getIndex(), user_id, update_date);
				}

				weight.onDataPushed(true);
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {

				weight.onDataPushed(false);
			}
		};
		VolleyUtil.initialize(context).add(RequestUtil.JSONRequestPost(context, url, para, responseHandler));
	}

	/**
	 * 请求体重数据
	 *  @param context
	 * @param weightContrlloer
	 * @param user_id
	 * @param url
	 * @param update_date
	 */
	public static void getWeight(Context context, final WeightContrlloer weightContrlloer, String user_id, String url, String update_date, final Weight weight) {
		RequestQueue reQueue = VolleyUtil.initialize(context);

		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {

				weight.onDataPulled(false);
			}
		};


		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {

				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// The empty list is replaced by DataUtil's result; each element is read as a map
				// of one reading's JSON fields.
				list = DataUtil.jsonToObject(respBean.toString(), List.class);

				WeightBean temp;
				List<WeightBean> weightBeans = new ArrayList<WeightBean>();

				for (Map<String, Object> map : list) {
					temp = new WeightBean();
					// The "" + concatenation turns a missing userId or weight into the text
					// "null", whereas bmi and bodyfat below stay null when absent.
					temp.setUser_id("" + map.get("userId"));
					temp.setCreate_date((String) map.get("createDate"));
					// Every pulled record is given status 1.
					temp.setStatus(1);
					temp.setUpdate_date((String) map.get("updateDate"));
					temp.setData("" + map.get("weight"));
					temp.setBMI(map.get("bmi") == null ? null : "" + map.get("bmi"));
					temp.setBodyfat(map.get("bodyfat") == null ? null : "" + map.get("bodyfat"));
					weightBeans.add(temp);
				}

				// Beans are stored before the callback, so the receiver can read them when
				// onDataPulled(true) arrives.
				weightContrlloer.addWeight(weightBeans);

				weight.onDataPulled(true);
			}
		};
		RequestUtil requestUtil = new RequestUtil();
		// The path is url + user_id + "/" + update_date; for example user "12" and date d give url
		// + "12/" + d.
		reQueue.add(requestUtil.JSONArrayRequestGET(url + user_id + "/" + update_date, context, responseHandler, errorHandler));
	}


	/**
	 * 将体重数据由string类型转为float类型
	 * @param weightBeans
	 * @return
	 */
	public static float[] preData(List<WeightBean> weightBeans) {
		// An empty list yields null, not an empty array; each data string must parse as a float
		// ("62.5" gives 62.5f), otherwise parseFloat throws NumberFormatException.
		float[] datas = null;
		if (weightBeans.size() != 0) {
			datas = new float[weightBeans.size()];
			for (int i = 0; i < weightBeans.size(); i++) {
				datas[i] = Float.parseFloat(weightBeans.get(i).getData());
			}
		}
		return datas;
	}




	/**
	 * 获取标签列表
	 *
	 * @param weightBeans
	 */
	public static List<String> getlabels(List<WeightBean> weightBeans) {
		// One creation date per bean, in list order, so labels line up with the values from
		// preData.
		List<String> labels = new ArrayList<String>();

		for (WeightBean temp : weightBeans) {
			labels.add(temp.getCreate_date());
		}
		return labels;
	}
}
