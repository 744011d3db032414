/*
 * Forwards every call unchanged to a BloodPerssureModel built from the given Context and adds no
 * logic of its own. Reads return BloodPerssureBean rows, while the not-yet-uploaded query returns
 * BloodPerssureBeans, the upload form.
 */
package com.valdenia.family.controller;

import android.content.Context;

import com.valdenia.family.bean.BloodPerssureBean;
import com.valdenia.family.bean.BloodPerssureBeans;
import com.valdenia.family.model.BloodPerssureModel;

import java.util.List;
import java.util.Map;

/** Blood pressure records; hands on to BloodPerssureModel. */
public class BloodPerssureContrlloer {
	private BloodPerssureModel model;

	public BloodPerssureContrlloer(Context context) {
		// Each controller instance builds a new model.
		model = new BloodPerssureModel(context);
	}

	public void addBloodPerssure(BloodPerssureBean bean) {
		model.addBloodPerssure(bean);
	}

	/**
	 * Shares its name with the single-record method but forwards to addBloodPerssures.
	 */
	public void addBloodPerssure(List<BloodPerssureBean> beans) {
		model.addBloodPerssures(beans);
	}

	public List<BloodPerssureBean> findBloodPerssureByTimes(String userId, int times) {
		return model.findBloodPerssureByTimes(userId, times);
	}

	public List<BloodPerssureBean> findBloodPerssureByWeek(String userId) {
		return model.findBloodPerssureByWeek(userId);
	}

	public List<BloodPerssureBean> findBloodPerssureByMonth(String userId, String month) {
		return model.findBloodPerssureByMonth(userId, month);
	}

	public BloodPerssureBean findNewBloodPerssure(String userId) {
		return model.findNewBloodPerssure(userId);
	}

	public List<BloodPerssureBeans> findUnUploadBloodPerssure(String userId) {
		return model.findUnUploadBloodPerssure(userId);
	}

	/**
	 * type, userId and data pass through as given; what type selects is decided by the model.
	 */
	public Map<String, String> getBloodPerssuresAVG(int type, String userId, String data) {
		return model.getBloodPerssuresAVG(type, userId, data);
	}
}
