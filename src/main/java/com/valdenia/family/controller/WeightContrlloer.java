/*
 * Passes weight record calls for adding and querying, plus an average lookup, straight to a
 * WeightModel created from the given context, and returns its results unchanged.
 */
package com.valdenia.family.controller;

import android.content.Context;

import com.valdenia.family.bean.WeightBean;
import com.valdenia.family.bean.WeightBeans;
import com.valdenia.family.model.WeightModel;

import java.util.List;
import java.util.Map;

/** Weight records; hands on to WeightModel. */
public class WeightContrlloer {
	private WeightModel model;

	public WeightContrlloer(Context context) {
		model = new WeightModel(context);
	}

	public void addWeight(WeightBean bean) {
		model.addWeight(bean);
	}

	/**
	 * The list overload forwards to the model's addWeights, which is named differently from the
	 * single-record addWeight.
	 */
	public void addWeight(List<WeightBean> beans) {
		model.addWeights(beans);
	}

	public List<WeightBean> findWeightByTimes(String userId, int times) {
		return model.findWeightByTimes(userId, times);
	}

	public List<WeightBean> findWeightByWeek(String userId) {
		return model.findWeightByWeek(userId);
	}

	public List<WeightBean> findWeightByMonth(String userId, String month) {
		return model.findWeightByMonth(userId, month);
	}

	public WeightBean findNewWeights(String userId) {
		return model.findNewWeights(userId);
	}

	public List<WeightBeans> findUnUploadWeight(String userId) {
		return model.findUnUploadWeight(userId);
	}

	/**
	 * All three arguments reach the model unchanged, and the model returns the averages as a
	 * string-to-string map.
	 */
	public Map<String, String> getWeightAVG(int type, String userId, String data) {
		return model.getWeightAVG(type, userId, data);
	}
}
