/*
 * Lists the doctors on a visit card, showing name, department and title for each row, plus a
 * delete button. When hasTreateCard is set, each row also shows a checkbox, and at most one doctor
 * is checked at a time. Deleting asks for confirmation in a DeleteDialog. A doctor with id 0 is
 * removed only from the list. Any other doctor is first deleted on the server through Volley, then
 * cut out of the "Appointment" JSON cached in ACache, and then removed from the list. The row
 * listeners capture positions at bind time and act on the shared list.
 */
package com.valdenia.family.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.visitcard.HospialAndDoctorActivity;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.VisitDoctorBean;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

import simplecache.ACache;

/**
 * 医生适配器
 * 
 */
public class DoctorAdapter extends BaseAdapter {

	private HospialAndDoctorActivity hospialAndDoctorActivity;
	private List<VisitDoctorBean> list;
	/**
	 * Fixed per adapter: decides whether rows show the checkbox and how a deletion patches the
	 * cached appointment.
	 */
	private boolean hasTreateCard;
	/**
	 * Despite its name this is a TextView owned by the activity; the adapter only makes it visible
	 * after a deletion when there is no treatment card.
	 */
	private TextView imageView;
	/**
	 * Titles indexed by doctor level minus one.
	 */
	private String[] title = { "住院医师", "主治医师", "副主任医师", "主任医师", "教授主任医师" };

	public DoctorAdapter(HospialAndDoctorActivity hospialAndDoctorActivity,
			List<VisitDoctorBean> list, boolean hasTreateCard, TextView imageView) {
		this.hospialAndDoctorActivity = hospialAndDoctorActivity;
		this.list = list;
		this.hasTreateCard = hasTreateCard;
		this.imageView = imageView;
	}

	/**
	 * Swaps in a new list; the click handlers read the field, so they act on whichever list is
	 * current.
	 */
	public void Update(List<VisitDoctorBean> update) {
		this.list = update;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list == null ? 0 : this.list.size();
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
		// Rows are recycled through the holder stored in the view's tag, so every field below is
		// reset on each bind.
		ViewHolader viewHolader;
		if (convertView == null) {
			viewHolader = new ViewHolader();
			convertView = View.inflate(hospialAndDoctorActivity,
					R.layout.item_doctor, null);
			viewHolader.ck_medical_status = (CheckBox) convertView
					.findViewById(R.id.ck_medical_status);
			viewHolader.tv_visite_doctor_name = (TextView) convertView
					.findViewById(R.id.tv_visite_doctor_name);
			viewHolader.tv_visite_doctor_depart = (TextView) convertView
					.findViewById(R.id.tv_visite_doctor_depart);
			viewHolader.tv_visite_doctor_job = (TextView) convertView
					.findViewById(R.id.tv_visite_doctor_job);
			viewHolader.im_visite_doctor_delete = (ImageView) convertView
					.findViewById(R.id.im_visite_doctor_delete);
			viewHolader.medical_status = (LinearLayout) convertView
					.findViewById(R.id.medical_status);
			convertView.setTag(viewHolader);
		} else{
			viewHolader = (ViewHolader) convertView.getTag();
		}
		// New listeners are attached on each bind so a recycled row acts on its current position,
		// not the one it was first built for.
		viewHolader.medical_status.setOnClickListener(new CheckBoxClass(position));
		viewHolader.im_visite_doctor_delete.setOnClickListener(new DocotorDelete(position));
		VisitDoctorBean doctorBean = list.get(position);
		viewHolader.tv_visite_doctor_name.setText(doctorBean.getDoctorName());
		viewHolader.tv_visite_doctor_depart.setText(doctorBean
				.getDoctorDepartment());
		// Level 0 means no title and hides the field; a recycled row that was hidden is made
		// visible again here.
		if (doctorBean.getDoctorLevel() != 0) {
			viewHolader.tv_visite_doctor_job.setVisibility(View.VISIBLE);
			// Level n picks title[n - 1]; for example, level 2 gives "主治医师".
			viewHolader.tv_visite_doctor_job.setText(title[doctorBean.getDoctorLevel() - 1]);
		} else {
			viewHolader.tv_visite_doctor_job.setVisibility(View.INVISIBLE);
		}
		if (hasTreateCard) {
			viewHolader.ck_medical_status.setChecked(doctorBean.isCheck);
		} else {
			// Without a treatment card the checkbox is hidden; because the flag never changes,
			// every row gets the same state.
			viewHolader.ck_medical_status.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class CheckBoxClass implements View.OnClickListener {

		public int postion;

		public CheckBoxClass(int postion) {
			this.postion = postion;
		}

		@Override
		public void onClick(View v) {
			// The click toggles the tapped doctor, then unchecks every doctor with a different id.
			// With ids 5, 7 and 9 and doctor 5 checked, tapping 7 leaves only 7 checked; tapping 7
			// again leaves none checked.
			VisitDoctorBean visitDoctorBean = list.get(postion);
			int checkedId = visitDoctorBean.getIdDoctors();
			visitDoctorBean.isCheck = !visitDoctorBean.isCheck;
			for (VisitDoctorBean doctorBean : list) {
				int tempId = doctorBean.getIdDoctors();
				if (tempId != checkedId) {
					doctorBean.isCheck = false;
				}
			}
			notifyDataSetChanged();
		}
	}

	class DocotorDelete implements View.OnClickListener {
		public int postion ;

		public DocotorDelete(int postion) {
			this.postion = postion;
		}

		@Override
		public void onClick(View v) {
			final DeleteDialog dialog = new DeleteDialog(
					hospialAndDoctorActivity, "删除医生", "您确定要将这位医生彻底删除吗？",
					"取消", "确定");
			dialog.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position was captured when the row was bound, so removal is by that
					// index in the current list.
					final VisitDoctorBean visitDoctorBean = list.get(postion);
					int doctorKeyId = visitDoctorBean.getIdDoctors();
					// Id 0 marks a doctor with no server record, so it is dropped locally with no
					// request.
					if (doctorKeyId == 0) {
						list.remove(postion);
						notifyDataSetChanged();
						if (!hasTreateCard) {
							imageView.setVisibility(View.VISIBLE);
						}
						dialog.dismiss();
					} else {
						RequestQueue reQueue = VolleyUtil.initialize(hospialAndDoctorActivity);
						String url = RequestUrl.deleteDoctorUrl
								+ visitDoctorBean.getIdDoctors();
						Responselistener responselistener = new Responselistener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								Toast.makeText(hospialAndDoctorActivity,
										"网络异常请稍后重试", Toast.LENGTH_LONG).show();
								dialog.dismiss();
							}

							@Override
							public void onResponse(Object object) {
								ACache aCache = ACache
										.get(hospialAndDoctorActivity);
								String Appointment = aCache
										.getAsString("Appointment");
								Gson gson = new Gson();
								// A checked doctor on a treatment card is removed from the cached
								// patient card's doctor list with List.remove(Object). The
								// appointment's doctors are cleared, and the JSON is written back
								// under the same key.
								if (hasTreateCard
										&& visitDoctorBean.isCheck
										&& Util.isNotNull(Appointment)) {
									AppointmentBean appointmentBean = gson
											.fromJson(
													Appointment,
													new TypeToken<AppointmentBean>() {
													}.getType());
									ArrayList<VisitDoctorBean> doctorsList = appointmentBean
											.getPatientcard().getDoctorsList();
									if (doctorsList != null
											&& doctorsList.size() > 0) {
										doctorsList.remove(visitDoctorBean);
									}
									if (visitDoctorBean.isCheck) {
										appointmentBean.setDoctors(null);
									}
									aCache.put("Appointment",
											gson.toJson(appointmentBean));
								}
								// Without a treatment card the cached appointment's doctors are
								// cleared and the activity's TextView is shown again.
								if (!hasTreateCard && Util.isNotNull(Appointment)) {
									imageView.setVisibility(View.VISIBLE);
									AppointmentBean appointmentBean = gson
											.fromJson(
													Appointment,
													new TypeToken<AppointmentBean>() {
													}.getType());
									appointmentBean.setDoctors(null);
									aCache.put("Appointment",
											gson.toJson(appointmentBean));
								}
								// The row is removed only after the server confirms and the cache
								// has been patched.
								list.remove(postion);
								notifyDataSetChanged();
								dialog.dismiss();
								UIUtil.toast(hospialAndDoctorActivity, "删除成功",
										true);
							}
						};
						new RequestUtil();
						reQueue.add( RequestUtil.JSONRequestDelete(
								hospialAndDoctorActivity, url, null,
								responselistener));
					}
				}
			});
			dialog.show();
		}
	}

	static class ViewHolader {
		public CheckBox ck_medical_status;
		public TextView tv_visite_doctor_name, tv_visite_doctor_depart,
				tv_visite_doctor_job;
		public ImageView im_visite_doctor_delete;
		public LinearLayout medical_status;
	}
}
