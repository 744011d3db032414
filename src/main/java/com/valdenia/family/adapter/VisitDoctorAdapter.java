/*
 * Shows a list of VisitDoctorBean records as rows with a name, a department, a title label and a
 * delete icon. The owner passes the list in through the constructor or through update, and getView
 * reads it on each bind. Inflated rows are reused through a holder kept in the view tag. Delete
 * clicks go back to the hosting VisitManageActivity.
 */
package com.valdenia.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.visitcard.VisitManageActivity;
import com.valdenia.family.bean.VisitDoctorBean;
import com.valdenia.family.util.Util;

import java.util.ArrayList;

/**
 * @className:VisitDoctorAdapter
 */
public class VisitDoctorAdapter extends BaseAdapter {
	private Context mContext;
	public ArrayList<VisitDoctorBean> doctorModel;
	/**
	 * When true, every row hides its delete icon.
	 */
	private boolean isexample = false;
	/**
	 * Indexed by level minus one: level 1 gives the first label and level 3 gives title[2]. Level
	 * 0 shows no label.
	 */
	private String[] title={"住院医师","主治医师","副主任医师","主任医师","教授主任医师"};
	public VisitDoctorAdapter(Context context, ArrayList<VisitDoctorBean> doctorModel1,boolean isExample) {
		this.mContext = context;
		this.doctorModel = doctorModel1;
		this.isexample=isExample;
	}

	/**
	 * Keeps the caller's list by reference, then notifies observers so the count and the rows are
	 * read again.
	 */
	public void update(ArrayList<VisitDoctorBean> doctorModel1) {
		this.doctorModel = doctorModel1;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return doctorModel.size();
	}

	@Override
	public Object getItem(int position) {
		return doctorModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView view;
		// Only a new row inflates the layout and caches its views; a recycled row takes the holder
		// from its tag and skips findViewById.
		if (convertView == null) {
			view = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_doctor_list, null);
			view.tv_name = (TextView) convertView.findViewById(R.id.tv_docname);
			view.tv_depart = (TextView) convertView.findViewById(R.id.tv_depart);
			view.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
			view.delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(view);
		} else {
			view = (ItemView) convertView.getTag();
		}
		// Reset first, so the icon state depends only on isexample and not on the row's earlier
		// bind.
		view.delete.setVisibility(View.VISIBLE);
		if(isexample){
			view.delete.setVisibility(View.GONE);
		}
		// Fields that are null or zero are cleared, so a recycled row does not keep the previous
		// doctor's text.
		if(Util.isNotNull(doctorModel.get(position).getDoctorName()))
			view.tv_name.setText(doctorModel.get(position).getDoctorName());
		else
			view.tv_name.setText("");
		if(Util.isNotNull(doctorModel.get(position).getDoctorDepartment()))
			view.tv_depart.setText(doctorModel.get(position).getDoctorDepartment());
		else
			view.tv_depart.setText("");
		if(doctorModel.get(position).getDoctorLevel()!=0)
			view.tv_job.setText(title[doctorModel.get(position).getDoctorLevel()-1]);
		else
			view.tv_job.setText("");
		// Needs mContext to be a VisitManageActivity, or the cast throws. The listener is rebuilt
		// on each bind, so a reused row deletes the position it now shows.
		view.delete.setOnClickListener(((VisitManageActivity)mContext).onDeleteLisenter(position));
		return convertView;
	}


	private static class ItemView {
        public TextView tv_name;
        public TextView tv_depart;
        public TextView tv_job;
        public ImageView delete;
	}
}
