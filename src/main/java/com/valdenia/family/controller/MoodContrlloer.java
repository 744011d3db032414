/*
 * Forwards every call unchanged to a MoodModel built from the Context. Readings go in and come out
 * as ChartBean, while the not-yet-uploaded query returns MoodBean, the upload shape that holds
 * mood as a string.
 */
package com.valdenia.family.controller;

import android.content.Context;

import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.MoodBean;
import com.valdenia.family.model.MoodModel;

import java.util.List;
import java.util.Map;

/** Mood records; hands on to MoodModel. */
public class MoodContrlloer {
	private MoodModel model;

	public MoodContrlloer(Context context) {
		model = new MoodModel(context);
	}

	public void addMood(ChartBean bean) {
		model.addMood(bean);
	}

	/**
	 * The list overload forwards to the model's addMoods in one call.
	 */
	public void addMood(List<ChartBean> beans) {
		model.addMoods(beans);
	}

	public List<ChartBean> findMoodByTimes(String userId, int times) {
		return model.findMoodByTimes(userId, times);
	}

	public List<ChartBean> findMoodByWeek(String userId) {
		return model.findMoodByWeek(userId);
	}

	public List<ChartBean> findMoodByMonth(String userId, String month) {
		return model.findMoodByMonth(userId, month);
	}

	public ChartBean findNewMood(String userId) {
		return model.findNewMood(userId);
	}

	public List<MoodBean> findUnUploadMood(String userId) {
		return model.findUnUploadMood(userId);
	}

	/**
	 * Arguments pass through unchanged; the model decides what type selects.
	 */
	public Map<String, String> getMoodAVG(int type, String userId, String data) {
		return model.getMoodAVG(type, userId, data);
	}
}
