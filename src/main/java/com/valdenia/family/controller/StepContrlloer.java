/*
 * Passes step record calls for adding, updating and querying straight to a StepModel created from
 * the given context, and returns its results unchanged; each instance keeps its own model.
 */
package com.valdenia.family.controller;

import android.content.Context;

import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.StepBean;
import com.valdenia.family.model.StepModel;

import java.util.List;

/** Step records; hands on to StepModel. */
public class StepContrlloer {
	private StepModel model;

	public StepContrlloer(Context context) {
		model = new StepModel(context);
	}

	public void addStep(ChartBean bean) {
		model.addStep(bean);
	}

	/**
	 * The whole list goes to the model in one call.
	 */
	public void addStep(List<ChartBean> beans) {
		model.addStep(beans);
	}

	public void updateStep(ChartBean bean, String createTime) {
		model.updateStep(bean, createTime);
	}

	public List<ChartBean> findStepByTimes(String userId, int times) {
		return model.findStepByTimes(userId, times);
	}

	public List<ChartBean> findStepByWeek(String userId) {
		return model.findStepByWeek(userId);
	}

	public List<ChartBean> findStepByMonth(String userId, String month) {
		return model.findStepByMonth(userId, month);
	}

	public ChartBean findNewStep(String userId) {
		return model.findNewStep(userId);
	}

	/**
	 * Unsent records come back as StepBean, while every other query here returns ChartBean.
	 */
	public List<StepBean> findStepUnUpload(String userId) {
		return model.findStepUnUpload(userId);
	}
}
