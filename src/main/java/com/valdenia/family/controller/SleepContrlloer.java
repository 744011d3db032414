/*
 * Passes sleep record calls for adding, updating and querying straight to a SleepModel built from
 * the given context, and returns its results unchanged. Each controller instance creates and keeps
 * its own model, so instances share nothing here.
 */
package com.valdenia.family.controller;

import android.content.Context;

import com.valdenia.family.bean.SleepsBean;
import com.valdenia.family.bean.SleepsBeans;
import com.valdenia.family.model.SleepModel;

import java.util.List;

/** Sleep records; hands on to SleepModel. */
public class SleepContrlloer {
	private SleepModel model;

	public SleepContrlloer(Context context) {
		model = new SleepModel(context);
	}

	public void addSleep(SleepsBean bean) {
		model.addSleep(bean);
	}

	/**
	 * Hands the whole list to the model in one call.
	 */
	public void addSleep(List<SleepsBean> beans) {
		model.addSleep(beans);
	}

	public void updateSleep(SleepsBean bean, String createTime) {
		model.updateSleep(bean, createTime);
	}

	public List<SleepsBean> findSleepByTimes(String userId, int times) {
		return model.findSleepByTimes(userId, times);
	}

	public List<SleepsBean> findSleepByWeek(String userId) {
		return model.findSleepByWeek(userId);
	}

	public List<SleepsBean> findSleepByMonth(String userId, String month) {
		return model.findSleepByMonth(userId, month);
	}

	public SleepsBean findNewSleep(String userId) {
		return model.findNewSleep(userId);
	}

	/**
	 * Unlike the other queries here, this one returns SleepsBeans items, not SleepsBean.
	 */
	public List<SleepsBeans> findSleepUnUpload(String userId) {
		return model.findSleepUnUpload(userId);
	}
}
