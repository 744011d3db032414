/*
 * Shows visit cards, one row each with card number and hospital name. update swaps in a new list
 * and redraws, and getView reuses rows through a ViewHolder kept in the view tag.
 */
package com.valdenia.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.VisitMangeBean;

import java.util.List;

/**
 * 选择就诊卡列表：每行显示卡号和医院名称
 */
public class VisitListviewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by update; a null list shows no rows.
	 */
	private List<VisitMangeBean> list;

	public VisitListviewAdapter(Context context, List<VisitMangeBean> list) {
		this.context = context;
		this.list = list;
	}

	public void update(List<VisitMangeBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the row root's layout_ attributes are ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_visitlist, null);
			holder = new ViewHolder();
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_visitlist_num);
			holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_visitlist_hospital);
			convertView.setTag(holder);
		} else {
			// A reused row brings its holder in the tag, so no lookup by id is repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		VisitMangeBean bean = list.get(position);
		// Both texts are set on every bind, so reused rows never show stale values.
		holder.tv_number.setText(bean.getPatientCardNum());
		holder.tv_hospital.setText(bean.getHospitalName());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_number, tv_hospital;
	}
}
