/*
 * Renders an appointment's diagnosis report as a fixed list of seven sections. Each row has an
 * icon and title from the parallel arrays item_icon and item_desc, plus either a grid with text
 * and images or a nested list. Sections 0, 5 and 6 fill the grid through GridViewAdapter; sections
 * 1 to 4 fill the nested ListView with RelativeAdapter, AllergyAdapter or DrugAdapter and then
 * resize it. updateAdapter swaps in a new AppointmentDetail and redraws, and isexample is passed
 * on to the grid and drug adapters.
 */
package com.valdenia.family.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.AllergyBean;
import com.valdenia.family.bean.AppointmentDetail;
import com.valdenia.family.bean.ConditionDescBean;
import com.valdenia.family.bean.CreateauserBean;
import com.valdenia.family.bean.DoctoradviceBean;
import com.valdenia.family.bean.DrugAddBean;
import com.valdenia.family.bean.ReportResultBean;
import com.valdenia.family.bean.UserMapFamilyBean;
import com.valdenia.family.bean.UserMapPastBean;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.view.CommonGridView;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseAdapter {

	public Activity activity;
	public AppointmentDetail appointmentBean;
	public int userId;

	public ReportAdapter(Activity activity,
			AppointmentDetail appointmentBean, int userId,boolean isexample) {
		super();
		this.activity = activity;
		this.appointmentBean = appointmentBean;
		this.userId = userId;
		this.isexample=isexample;
	}
	
	public void updateAdapter(AppointmentDetail appointmentBean) {
		this.appointmentBean = appointmentBean;
		notifyDataSetChanged();
	}

	/**
	 * Set only in the constructor and handed unchanged to GridViewAdapter and DrugAdapter.
	 */
	private boolean isexample;
	/**
	 * Indexed by row position. Both arrays have seven entries, matching the count that getCount
	 * returns.
	 */
	public String[] item_desc = new String[] { "症状描述", "家族病史", "既往病史", "过敏史",
			"用药史", "诊断结果", "医生建议" };
	public int[] item_icon = new int[] { R.drawable.blood_check,
			R.drawable.family_history, R.drawable.past_history,
			R.drawable.aller_history, R.drawable.drug_history,
			R.drawable.clinic_report, R.drawable.div_diag };

	@Override
	public int getCount() {
		// Seven sections whenever there is a detail and none when it is null, which also keeps
		// getView from reading a null appointmentBean.
		int size = 0;
		if (null != appointmentBean) {
			size = 7;
		}
		return size;
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		View view = null;
		if (convertView == null) {
			vh = new ViewHolder();
			view = View.inflate(activity, R.layout.diagnose_report_item, null);
			vh.report_icon = (ImageView) view.findViewById(R.id.report_icon);
			vh.report_tv = (TextView) view.findViewById(R.id.report_bt);
			vh.report_lv = (ListView) view.findViewById(R.id.report_lv);
			vh.gv_gridview = (CommonGridView) view
					.findViewById(R.id.gv_gridview);
			vh.gridview_title = (TextView) view.findViewById(R.id.gridview_title);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// The icon and title are set for every section, even when its content stays hidden.
		vh.report_icon.setImageResource(item_icon[position]);
		android.view.ViewGroup.LayoutParams layoutParams = vh.report_icon
				.getLayoutParams();
		vh.report_icon.setLayoutParams(layoutParams);
		vh.report_tv.setText(item_desc[position]);
		// Sections 1 to 3 need users; when it is null they skip all setup and stay hidden.
		hiddenAll(vh);
		CreateauserBean users = appointmentBean.getUsers();
		// Each branch first chooses which container to show, then fills it; a section that skips
		// this keeps the state set by hiddenAll, so a recycled row shows no stale list or grid.
		if (position == 0) {//症状描述
			ConditionDescBean conditionDescBean = appointmentBean
					.getDiseasedesc();
			// When the description is null the section stays hidden.
			if (!Util.isNull(conditionDescBean)) {
				hiddenListView(vh);
				vh.gridview_title.setText(conditionDescBean.getDiseaseDesc());
				ArrayList<GridViewItem> diseasedescimgs = conditionDescBean
						.getDiseasedescimgs();
				// The fourth argument is a per-section code: 3 here, 1 for the clinic report and 2
				// for the doctor advice.
				vh.gv_gridview.setAdapter(new GridViewAdapter(diseasedescimgs,
						activity, userId,3,isexample));
			}
		} else if (position == 1) {
			if (users != null)
			{	//家族病史
				List<UserMapFamilyBean> usermapfamilymedicals = users
						.getUsermapfamilymedicals();
				RelativeAdapter familyAdapter = new RelativeAdapter<UserMapFamilyBean>(
						activity, usermapfamilymedicals, 1);
				
				hiddenGridview(vh);
				vh.report_lv.setAdapter(familyAdapter);
				// Runs after setAdapter, so it works on the adapter just set on this nested list.
				UIUtil.setListViewHeight(vh.report_lv);
			}
		} else if (position == 2) {
			if (users != null) {
				
				//既往病史
				List<UserMapPastBean> usermappastmedicals = users
						.getUsermappastmedicals();
				RelativeAdapter pastAdapter = new RelativeAdapter<UserMapPastBean>(
						activity, usermappastmedicals, 2);
				
				hiddenGridview(vh);
				vh.report_lv.setAdapter(pastAdapter);
				UIUtil.setListViewHeight(vh.report_lv);
			}
		} else if (position == 3) {
			if (users != null)
			{
				//过敏史
				List<AllergyBean> userallergyhistories = users
						.getUserallergyhistories();
				AllergyAdapter allergyAdapter = new AllergyAdapter(activity,
						userallergyhistories);
				
				hiddenGridview(vh);
				vh.report_lv.setAdapter(allergyAdapter);
				UIUtil.setListViewHeight(vh.report_lv);
			}
		}
		/*******用药史  **/
		else if (position == 4) {
			// Unlike sections 1 to 3, this one has no null guard, so its list is always shown, and
			// its height is set through setDrugListViewHeight, which also takes the activity.
			ArrayList<DrugAddBean> drughistoryList = appointmentBean
					.getDrughistoryList();
			DrugAdapter druidAdapter = new DrugAdapter(activity,
					drughistoryList, userId,isexample);
			
			hiddenGridview(vh);
			vh.report_lv.setAdapter(druidAdapter);
			UIUtil.setDrugListViewHeight(vh.report_lv, activity);
		} 
		/**********诊断结果 ***/
		else if (position == 5) {
			ReportResultBean clinicreport = appointmentBean.getClinicreport();
			if (Util.isNotNull(clinicreport)) {
				hiddenListView(vh);
				vh.gridview_title.setText(clinicreport.getClinicDesc());
				ArrayList<ReportGridViewItem> clinicreportimgs = clinicreport
						.getClinicreportimgs();
				vh.gv_gridview.setAdapter(new GridViewAdapter(clinicreportimgs,
						activity, userId,1,isexample));
			}
			
		} 
		/*******医生建议 **/
		else if (position == 6) {
			DoctoradviceBean doctoradvice = appointmentBean.getDoctoradvice();
			if (Util.isNotNull(doctoradvice)) {
				hiddenListView(vh);
				vh.gridview_title.setText(doctoradvice.getDoctorAdvice());
				ArrayList<DoctorGridViewItem> doctoradviceimgs = doctoradvice
						.getDoctoradviceimgs();
				vh.gv_gridview.setAdapter(new GridViewAdapter(doctoradviceimgs,
						activity, userId,2,isexample));
			}
			
		}
		return view;
	}
	/**
	 * 不显示gridview  显示listview
	 * @param vh
	 */
	public void hiddenGridview(ViewHolder vh) {
		// Used by the list sections 1 to 4.
		vh.report_lv.setVisibility(View.VISIBLE);
		vh.gv_gridview.setVisibility(View.GONE);
		vh.gridview_title.setVisibility(View.GONE);
	}
	
	/**不显示 listview 显示gridview  
	 * 
	 * @param vh
	 */
	public void hiddenListView(ViewHolder vh) {
		// Used by the grid sections 0, 5 and 6, where the title above the grid holds the section's
		// text.
		vh.report_lv.setVisibility(View.GONE);
		vh.gv_gridview.setVisibility(View.VISIBLE);
		vh.gridview_title.setVisibility(View.VISIBLE);
	}

	/** 不显示 listview 和 gridview */
	private void hiddenAll(ViewHolder vh) {
		// Called at the start of every bind, so each section starts with both containers hidden.
		vh.report_lv.setVisibility(View.GONE);
		vh.gv_gridview.setVisibility(View.GONE);
		vh.gridview_title.setVisibility(View.GONE);
	}

	public static class ViewHolder {
		public ImageView report_icon;
		public TextView report_tv;
		public ListView report_lv;
		public CommonGridView  gv_gridview;
		public TextView gridview_title;
	}

}
