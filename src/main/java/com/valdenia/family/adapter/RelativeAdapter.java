/*
 * Shows history names in the medical_list_item row. The row text comes from text, which subclasses
 * may override, and type picks the bean each item is cast to.
 */
package com.valdenia.family.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.UserMapFamilyBean;
import com.valdenia.family.bean.UserMapPastBean;

import java.util.List;

/**
 * 报告中的病史列表：type 1 家族病史(UserMapFamilyBean)，type 2 既往病史(UserMapPastBean)
 */
public class RelativeAdapter<T> extends BaseAdapter {

	private Activity activity;
	private List<T> list;
	/**
	 * 1 reads items as UserMapFamilyBean; any other value reads them as UserMapPastBean.
	 */
	private int type;

	public RelativeAdapter(Activity activity, List<T> list, int type) {
		this.activity = activity;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and reused; the title is looked up again on every bind, since
			// no holder is kept.
			convertView = LayoutInflater.from(activity).inflate(R.layout.medical_list_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.medical_list_item_title);
		title.setText(text(list.get(position)));
		return convertView;
	}

	/** 一行显示的文字 */
	protected String text(Object item) {
		// The cast must match the list; items of another bean type throw ClassCastException here.
		if (type == 1) {
			return ((UserMapFamilyBean) item).getFamilymedicalname();
		}
		return ((UserMapPastBean) item).getPastmedicalname();
	}
}
