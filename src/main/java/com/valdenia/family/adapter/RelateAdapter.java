/*
 * Shows past illnesses as rows with a checkbox. update swaps in a new list and redraws, and
 * getView reuses rows through a ViewHolder kept in the view tag.
 */
package com.valdenia.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.UserMapPastBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关病史：每行一个既往病史名称，勾选表示与本次预约相关
 */
public class RelateAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Public and replaced by update; every call reads the current reference.
	 */
	public List<UserMapPastBean> beans;

	public RelateAdapter(Context context, ArrayList<UserMapPastBean> beans) {
		this.mContext = context;
		this.beans = beans;
	}

	public void update(List<UserMapPastBean> beans) {
		this.beans = beans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no rows, while getItem and getView still expect a non-null list.
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflated without a parent, so the root's layout_ attributes are ignored.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.relate_history_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.relate_history_name);
			vh.status = (CheckBox) convertView.findViewById(R.id.relate_history_status);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		UserMapPastBean bean = beans.get(position);
		vh.name.setText(bean.getPastmedicalname());
		// Set on every bind, so a reused row never keeps the previous row's check state.
		vh.status.setChecked(bean.getIsSelectd());
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public CheckBox status;
	}
}
