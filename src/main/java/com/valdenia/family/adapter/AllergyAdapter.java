/*
 * Lists allergy names in the shared row layout of RelativeAdapter.
 */
package com.valdenia.family.adapter;

import android.app.Activity;

import com.valdenia.family.bean.AllergyBean;

import java.util.List;

/**
 * 报告中的过敏史列表（与病史列表同一行布局）
 */
public class AllergyAdapter extends RelativeAdapter<AllergyBean> {

	public AllergyAdapter(Activity activity, List<AllergyBean> list) {
		// type 0 is never read, because text is overridden below.
		super(activity, list, 0);
	}

	@Override
	protected String text(Object item) {
		return ((AllergyBean) item).getAllergyName();
	}
}
