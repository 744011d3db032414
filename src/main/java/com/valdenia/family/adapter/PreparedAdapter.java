/*
 * Lists a user's appointments in PreparationActivity, building each row from an AppointmentBean in
 * cachList and attaching click handlers for changing the status, calling, opening the hospital map
 * and viewing the report. The activity fills the public cachList and then calls update to redraw.
 * While the shared-preference flag prapare_isDelete is false, row 0 is a sample entry: it shows
 * the sample badge, its status cannot be changed, and opening it passes isexample true to
 * DiagnoseReportActivity. A status change goes through a choice dialog and a date check, then
 * changeAppiontStatus sends it and writes the server's reply back into the bean before the list
 * refreshes.
 */
package com.valdenia.family.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.DiagnoseReportActivity;
import com.valdenia.family.activity.personinfo.appointment.PreparationActivity;
import com.valdenia.family.activity.personinfo.user.HospitalMapActivity;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.AppointmentStatusInfo;
import com.valdenia.family.bean.ConditionDescBean;
import com.valdenia.family.bean.VisitDoctorBean;
import com.valdenia.family.bean.VisitMangeBean;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import simplecache.ACache;

public class PreparedAdapter extends BaseAdapter {
	private static final String TAG = "wuxianhu_AppointAdapter";
	private String userId;
	public List<AppointmentBean> cachList = new ArrayList<AppointmentBean>();
	/**
	 * Status labels are indexed by status code minus one, so codes 1, 2 and 3 map to indices 0, 1
	 * and 2; colorResource and bgResource use the same indexing and must keep the same length and
	 * order.
	 */
	private String[] apptiont_status = { "已预约", "已过期", "完成" };
	public int[] colorResource = { R.color.apptiont_doing,
			R.color.apptiont_overdue, R.color.apptiont_finished };
	public int[] bgResource = { R.drawable.appwintment_doing,
			R.drawable.appwintment_overdue, R.drawable.appwintment_finish };

	/**
	 * Only redraws from the current cachList, so callers change that public list first.
	 */
	public void update() {
		notifyDataSetChanged();
	}

	public int type;
	public PreparationActivity preparationActivity;
	private LinearLayout no_data;
	/**
	 * LookListener reads the user id through this when it opens the report screen.
	 */
	SharePreferenceUtil spUtil;

	public PreparedAdapter(PreparationActivity preparationActivity,
			String userId) {
		this.preparationActivity = preparationActivity;
		spUtil = new SharePreferenceUtil(preparationActivity, "");
		this.userId = userId;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so getView is never asked to bind a row.
		return (null == cachList || cachList.size() == 0) ? 0 : cachList.size();
	}

	@Override
	public Object getItem(int position) {
		return cachList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		View view = null;
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(preparationActivity,
					R.layout.prepare_appointment_item, null);
			viewHolder.mark = view.findViewById(R.id.isexample);
			viewHolder.appiont_date = (TextView) view
					.findViewById(R.id.appiont_date);
			viewHolder.appiont_time = (TextView) view
					.findViewById(R.id.appiont_time);
			viewHolder.day_of_week = (TextView) view
					.findViewById(R.id.day_of_week);
			viewHolder.hospital = (TextView) view.findViewById(R.id.hospital);
			viewHolder.doctor_name = (TextView) view
					.findViewById(R.id.doctor_name);
			viewHolder.reason = (TextView) view.findViewById(R.id.reason);
			viewHolder.appiontment_phone = (LinearLayout) view
					.findViewById(R.id.appiontment_phone);
			viewHolder.appiontment_map = (LinearLayout) view
					.findViewById(R.id.appiontment_map);
			viewHolder.map = (ImageView) view.findViewById(R.id.map);
			viewHolder.map_tv = (TextView) view.findViewById(R.id.map_tv);
			viewHolder.appiontment_status = (TextView) view
					.findViewById(R.id.appiontment_status);
			viewHolder.exmaple = (ImageView) view.findViewById(R.id.exmaple);
			viewHolder.appiontment_look = (TextView) view
					.findViewById(R.id.appiontment_look);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		// The flag is read on every bind, so a change to it affects row 0 at the next redraw.
		boolean isDelete = SharePreferenceUtil.getBoolean(preparationActivity,
				"prapare_isDelete", false);
		if (position == 0 && !isDelete) {
			viewHolder.exmaple.setVisibility(View.VISIBLE);

		} else {
			viewHolder.exmaple.setVisibility(View.GONE);

		}

		final AppointmentBean appointmentBean = cachList.get(position);
		OnClickListener lookListener = new LookListener(position,
				preparationActivity);

		viewHolder.appiontment_look.setOnClickListener(lookListener);
		int appointmentStatus = appointmentBean.getAppointmentStatus();
		// Status 0 is shown as status 1, and codes are expected to be 0 to 3 to stay inside the
		// three-entry arrays. For example, status 2 picks index 1 for the label, the text color
		// and the mark background.
		appointmentStatus = appointmentStatus == 0 ? 1 : appointmentStatus;
		viewHolder.appiontment_status.setText(apptiont_status[appointmentStatus - 1]);
		viewHolder.appiontment_status.setTextColor(preparationActivity
				.getResources().getColor(colorResource[appointmentStatus - 1]));
		viewHolder.mark.setBackgroundResource(bgResource[appointmentStatus - 1]);
		/**
		 * 预约日期和时间
		 * **/
		viewHolder.appiont_date.setText("");
		// The text was cleared just above, so a recycled row does not keep the previous
		// appointment's date when this one has none; time and weekday follow the same pattern.
		String date = appointmentBean.getDate();
		if (!TextUtils.isEmpty(date)) {

			viewHolder.appiont_date.setText(date);
		}

		viewHolder.appiont_time.setText("");
		String time = appointmentBean.getTime();
		if (!TextUtils.isEmpty(time)) {
			viewHolder.appiont_time.setText(time);
		}
		viewHolder.day_of_week.setText("");
		// 星期的处理
		String dayofWeek = appointmentBean.getDayofWeek();
		viewHolder.day_of_week.setText(dayofWeek);

		/**
		 * 改变预约状态
		 */
		if (position != 0 || isDelete) {
			// Only non-sample rows open the status dialog. The else branch removes the listener,
			// so a row recycled into position 0 loses the handler it had before.
			viewHolder.appiontment_status
					.setOnClickListener(new appiontStatusClickListener(position));
		} else {
			viewHolder.appiontment_status.setOnClickListener(null);
		}

		/**
		 * 医院名称和电话
		 ***/

		VisitMangeBean patientcard = appointmentBean.getPatientcard();
		// Stays empty when there is no patient card, and CallClick is built either way.
		String hospitalPhone = "";
		if (patientcard != null) {
			viewHolder.hospital.setText(patientcard.getHospitalName());
			hospitalPhone = patientcard.getHospitalPhone();
		}
		OnClickListener listener_call = new CallClick(hospitalPhone);
		viewHolder.appiontment_phone.setOnClickListener(listener_call);

		/*** 医院定位 ***/

		viewHolder.map.setImageResource(R.drawable.order_appointment_no_coord);
		viewHolder.map_tv.setTextColor(preparationActivity.getResources()
				.getColor(R.color.order_appointment_item_map_text_no));
		String hospitalLat = "";
		String hospitalLng = "";
		String hospitalName = "";
		// The map icon and color were first reset to the no-coordinate look; they switch to the
		// has-coordinate look only when both latitude and longitude are non-empty, so a recycled
		// row never keeps a stale map state.
		if (patientcard != null) {
			hospitalLat = patientcard.getHospitalLat();
			hospitalLng = patientcard.getHospitalLng();
			hospitalName = patientcard.getHospitalName();
			if (!TextUtils.isEmpty(hospitalLat)
					&& !TextUtils.isEmpty(hospitalLng)) {
				viewHolder.map
						.setImageResource(R.drawable.order_appointment_has_coord);
				viewHolder.map_tv
						.setTextColor(preparationActivity.getResources()
								.getColor(R.color.personinfo_subtitletop_color));
			}

		}
		// Overwrites the text set earlier with hospitalName, which is empty without a patient
		// card, so a recycled row is cleared.
		viewHolder.hospital.setText(hospitalName);
		// The listener gets the same strings and repeats the emptiness check when clicked.
		OnClickListener listener_map = new MapClickListener(hospitalLat,
				hospitalLng, hospitalName);
		viewHolder.appiontment_map.setOnClickListener(listener_map);
		/*** 科室 医生 **/
		VisitDoctorBean visitDoctorBean = appointmentBean.getDoctors();
		String doctornamestr = "";
		if (visitDoctorBean != null) {
			// Department and doctor name are joined by two spaces, so department A and name B give
			// "A  B"; the text is empty when there is no doctor.
			doctornamestr += visitDoctorBean.getDoctorDepartment() + "  ";
			doctornamestr += visitDoctorBean.getDoctorName();
		}
		viewHolder.doctor_name.setText(doctornamestr);

		/*** 就诊原因 **/
		ConditionDescBean disease = appointmentBean.getDiseasedesc();
		String treatmentReason = "";
		if (disease != null) {
			treatmentReason = disease.getTreatmentReason();

		}
		viewHolder.reason.setText(treatmentReason);

		return view;
	}

	/**
	 * Opens a dialog that lists the three status labels; the list position p stands for status p +
	 * 1.
	 */
	class appiontStatusClickListener implements OnClickListener {

		public int postion_inlist;

		public appiontStatusClickListener(int postion_inlist) {
			this.postion_inlist = postion_inlist;
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					preparationActivity);
			View view = View.inflate(preparationActivity,
					R.layout.alertdialog_view, null);
			final AlertDialog dialog = builder.create();
			ListView list_dialog = (ListView) view.findViewById(R.id.list);
			list_dialog.setAdapter(new ArrayAdapter<String>(
					preparationActivity,
					R.layout.pop_list_item_layout, apptiont_status));

			list_dialog.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The bean is read at click time by its saved row index, so it is whatever
					// cachList holds at that index then.
					AppointmentBean appointmentInfo = cachList
							.get(postion_inlist);
					int apptiont_status = position + 1;
					appointmentInfo.getAppointmentDate();
					// Choosing expired (2) while the appointment date is still after now, or
					// choosing booked (1) once it is not, shows a toast and closes the dialog
					// without sending anything. Status 3, and 1 or 2 with a matching date, go to
					// changeAppiontStatus.
					if (apptiont_status == 2
							&& DateUtil.AppiontTimeAfterNow(appointmentInfo.getAppointmentDate())) {
						UIUtil.toast(preparationActivity, "请您先调整就诊日期",
								false).show();
						dialog.dismiss();
					} else if (apptiont_status == 1
							&& !DateUtil.AppiontTimeAfterNow(appointmentInfo.getAppointmentDate())) {
						UIUtil.toast(preparationActivity, "请您先调整就诊日期",
								false).show();
						dialog.dismiss();

					} else {
						int apptiont_id = appointmentInfo.getIdAppointment();
						changeAppiontStatus(RequestUrl.appointStatusUrl,
								apptiont_id, apptiont_status, appointmentInfo);
						dialog.dismiss();
					}
				}
			});

			// The dialog object exists before its content view is filled, because the item handler
			// closes over it; the view is attached only now, just before showing.
			dialog.setView(view);
			dialog.show();
		}
	}

	/**
	 * Asks for confirmation in a CommonDialog. The left button only closes it; the right button
	 * closes it and starts an ACTION_CALL intent with a tel: URI, which needs the CALL_PHONE
	 * permission.
	 */
	class CallClick implements OnClickListener {
		public String hospitalPhone;

		public CallClick(String hospitalPhone) {
			this.hospitalPhone = hospitalPhone;
		}

		@Override
		public void onClick(View v) {
			CommonDialog dialog = new CommonDialog(preparationActivity, "拨打电话",
					"您确定要拨打114吗？", "取消", "确定");
			dialog.setLeftClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setRightClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + "114"));

					preparationActivity.startActivity(intent);

				}
			});
			dialog.show();
		}
	}

	/**
	 * When both coordinates are non-empty it opens HospitalMapActivity with the coordinates and
	 * the name as string extras; otherwise it goes to the toast branch.
	 */
	public class MapClickListener implements OnClickListener {
		private String hospitalLat;
		private String hospitalLng;
		private String hospitalName;

		public MapClickListener(String hospitalLat, String hospitalLng,
				String hospitalName) {
			this.hospitalLat = hospitalLat;
			this.hospitalLng = hospitalLng;
			this.hospitalName = hospitalName;
		}

		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(hospitalLat)
					&& !TextUtils.isEmpty(hospitalLng)) {

				Intent intent = new Intent(preparationActivity,
						HospitalMapActivity.class);
				intent.putExtra("hospitalLat", hospitalLat);
				intent.putExtra("hospitalLng", hospitalLng);
				intent.putExtra("hospitalName", hospitalName);
				preparationActivity.startActivity(intent);

			} else {
				UIUtil.toast(preparationActivity, "当前地图不可用", true);

			}

		}
	}

	/**
	 * Keeps a row's child views so getView looks them up only once per inflated row.
	 */
	public class ViewHolder {
		public View mark;
		public TextView appiont_date;
		public TextView appiont_time;
		public TextView day_of_week;
		public TextView hospital;
		public TextView doctor_name;
		public TextView reason;
		public LinearLayout appiontment_phone;
		public LinearLayout appiontment_map;
		public ImageView map;
		public TextView appiontment_status;
		public TextView map_tv;
		public ImageView exmaple;
		public TextView appiontment_look;

	}

	/**
	 * 预约状态接口
	 * 
	 * @param appointmentInfo
	 */
	public void changeAppiontStatus(String url, int apptiont_id,
			int apptiont_status, final AppointmentBean appointmentInfo) {
		// Shown before the request is queued and dismissed in both the success callback and the
		// error callback.
		final LoadingDialog loadingDialog = new LoadingDialog(
				preparationActivity);

		// The request body is a JSON object with the keys idAppointment and appointmentStatus, for
		// example an id of 12 and a status of 3.
		Map<String, Object> map = new HashMap<>();
		map.put("idAppointment", apptiont_id);
		map.put("appointmentStatus", apptiont_status);

		JSONObject params = new JSONObject(map);

		Responselistener responselistener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On failure the bean is left unchanged, so the row keeps its old status.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(preparationActivity, "网络异常请稍后重试",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(Object response) {
				Gson gson = new Gson();
				AppointmentStatusInfo statusInfo = gson.fromJson(
						response.toString(),
						new TypeToken<AppointmentStatusInfo>() {
						}.getType());

				// The stored status is the one in the server's reply, not the value that was
				// requested; notifyDataSetChanged then redraws the label, color and mark from it.
				appointmentInfo.setAppointmentStatus(statusInfo
						.getAppointmentStatus());

				notifyDataSetChanged();

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
		// Sent with RequestUtil.JSONRequestPut on the queue from VolleyUtil.initialize; the
		// callbacks run later, after this method has returned.
		RequestQueue reQueue = VolleyUtil.initialize(preparationActivity);

		loadingDialog.show();
		reQueue.add(new RequestUtil().JSONRequestPut(preparationActivity, url,
				params.toString(), responselistener));

	}
	/**
	 * 查看例子
	 * 
	 *
	 */
	public class LookListener implements OnClickListener {
		/**
		 * Row index saved at bind time; onClick uses it to look up cachList.
		 */
		int position;
		ACache aCache;
		PreparationActivity preparationActivity;

		public LookListener(int position,
				PreparationActivity preparationActivity) {
			this.position = position;
			aCache = ACache.get(preparationActivity);
			this.preparationActivity = preparationActivity;
		}

		@Override
		public void onClick(View v) {
			{
				AppointmentBean appointmentBean = cachList.get(position);
				Intent intent = new Intent(preparationActivity,
						DiagnoseReportActivity.class);

				int idAppointment = appointmentBean.getIdAppointment();
				intent.putExtra("appointmentId", idAppointment);
				// Set to false first, then replaced with true for position 0 while the sample is
				// still listed.
				intent.putExtra("isexample", false);
				// Defaults to 0 when no user id is stored; a stored id that is not a number makes
				// parseInt throw NumberFormatException.
				int userId = 0;
				if (!TextUtils.isEmpty(spUtil.getUserId())) {
					userId = Integer.parseInt(spUtil.getUserId());
				}
				intent.putExtra("userId", userId);
				if (position == 0 && !SharePreferenceUtil.getBoolean(preparationActivity,
						"prapare_isDelete", false)) {
					intent.putExtra("isexample", true);
				}

				preparationActivity.startActivity(intent);
			}
		}
	}

}
