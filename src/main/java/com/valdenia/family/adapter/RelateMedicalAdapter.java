/*
 * Shows AppointMedicalBean entries as single text rows holding the medical name, and reuses
 * inflated rows through a ViewHolder kept in the view tag. update replaces the list reference and
 * redraws; getItem returns null and getItemId returns 0 for every row.
 */
package com.valdenia.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.AppointMedicalBean;

import java.util.List;

public class RelateMedicalAdapter extends BaseAdapter {

	private Context mContext;
	public List<AppointMedicalBean> medicalModel;

	public RelateMedicalAdapter(Context context,
			List<AppointMedicalBean> treatedList) {

		this.mContext = context;

		this.medicalModel = treatedList;

	}

	public void update(List<AppointMedicalBean> countrydata) {
		// Keeps the given list itself rather than a copy, so later changes to that list appear at
		// the next redraw.
		medicalModel = countrydata;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// The row count comes straight from the list, so the list must be non-null before the view
		// binds.
		return medicalModel.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.medical_list_item, null);

			vh.text_title = (TextView) convertView
					.findViewById(R.id.medical_list_item_title);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.text_title.setText(medicalModel.get(position).getMedicalName());

		return convertView;
	}

	private static class ViewHolder {
		public TextView text_title;

	}

}
