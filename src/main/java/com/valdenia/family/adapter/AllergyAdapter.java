package com.valdenia.family.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.AllergyBean;

import java.util.List;

/**
 * 报告中的过敏史列表
 */
public class AllergyAdapter extends BaseAdapter {

	private Activity activity;
	private List<AllergyBean> list;

	public AllergyAdapter(Activity activity, List<AllergyBean> list) {
		this.activity = activity;
		this.list = list;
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.medical_list_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.medical_list_item_title);
		title.setText(list.get(position).getAllergyName());
		return convertView;
	}
}
