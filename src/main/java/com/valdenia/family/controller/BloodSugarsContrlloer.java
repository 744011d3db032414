/*
 * Forwards every call unchanged to a BloodSugarsModel built from the given Context. Unlike the
 * blood pressure controller, both the reads and the not-yet-uploaded query return BloodSugarsBean.
 */
package com.valdenia.family.controller;

import android.content.Context;

import com.valdenia.family.bean.BloodSugarsBean;
import com.valdenia.family.model.BloodSugarsModel;

import java.util.List;
import java.util.Map;

/** Blood sugar records; hands on to BloodSugarsModel. */
public class BloodSugarsContrlloer {
	private BloodSugarsModel model;

	public BloodSugarsContrlloer(Context context) {
		// Each controller instance builds a new model.
		model = new BloodSugarsModel(context);
	}

	public void addBloodSugar(BloodSugarsBean bean) {
		model.addBloodSugar(bean);
	}

	/**
	 * The list overload forwards to the model's plural method in one call.
	 */
	public void addBloodSugars(List<BloodSugarsBean> beans) {
		model.addBloodSugars(beans);
	}

	public List<BloodSugarsBean> findBloodSugarsByTimes(String userId, int times) {
		return model.findBloodSugarsByTimes(userId, times);
	}

	public List<BloodSugarsBean> findBloodSugarsByWeek(String userId) {
		return model.findBloodSugarsByWeek(userId);
	}

	public List<BloodSugarsBean> findBloodSugarsByMonth(String userId, String month) {
		return model.findBloodSugarsByMonth(userId, month);
	}

	public BloodSugarsBean findNewBloodSugars(String userId) {
		return model.findNewBloodSugars(userId);
	}

	public List<BloodSugarsBean> findUnUploadBloodSugars(String userId) {
		return model.findUnUploadBloodSugars(userId);
	}

	/**
	 * Arguments pass through as given; how type and data are read is up to the model.
	 */
	public Map<String, String> getBloodSugarsAVG(int type, String userId, String data) {
		return model.getBloodSugarsAVG(type, userId, data);
	}
}
