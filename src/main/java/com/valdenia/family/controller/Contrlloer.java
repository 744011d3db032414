/*
 * Forwards type-keyed history calls to one Model built from the Context.
 */
package com.valdenia.family.controller;

import android.content.Context;

import com.valdenia.family.bean.BaseBean;
import com.valdenia.family.model.Model;

import java.util.List;

/** Health records of every kind, by record type code (1..6, see ChartTypeEnum); hands on to Model. */
public class Contrlloer {
	private Model model;

	public Contrlloer(Context context) {
		model = new Model(context);
	}

	/**
	 * Returns a wildcard list, so callers must cast its elements to the BaseBean subclass that
	 * matches type.
	 */
	public List<? extends BaseBean> findHistoryByType(int type, String userId) {
		return model.findHistoryByType(type, userId);
	}

	/**
	 * The date string goes to the model unchanged.
	 */
	public void updateStatusByType(int type, String userId, String updateDate) {
		model.updateStatusByType(type, userId, updateDate);
	}

	public String findUpdateTimeByType(int type, String userId) {
		return model.findUpdateTimeByType(type, userId);
	}
}
