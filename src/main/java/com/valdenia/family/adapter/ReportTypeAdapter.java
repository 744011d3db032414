/*
 * Shows one text row for each photo category name in a fixed array.
 */
package com.valdenia.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdenia.family.R;

/**
 * 上传报告照片前选择的照片类别列表
 */
public class ReportTypeAdapter extends BaseAdapter {

	private Context mContext;
	private String[] types;

	public ReportTypeAdapter(Context context, String[] types) {
		this.mContext = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		// The array must not be null; its length is the row count.
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row keeps its layout params;
			// its root is cast to TextView below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.text_report_item, parent, false);
		}
		((TextView) convertView).setText(types[position]);
		return convertView;
	}
}
