/*
 * Shows one appointment's details as a list and lets the user edit each row in another screen. On
 * start it reads the appointment as JSON from the ACache key "Appointment", or else shows a
 * loading dialog and asks AppointPresenter to fetch it by appointmentId; replies come back through
 * onDataPulled and onUpdateAppiontStatus. updateData redraws the status label and rebuilds the
 * list adapter from bean. A row click writes the matching part of bean into ACache under a
 * per-screen key and starts a child activity for a result. onActivityResult then re-reads the
 * cache, patches bean or fetches again, depending on the result code. When isExample is set, only
 * rows 4, 6, 7 and 8 open and the status dialog is disabled.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.visitcard.HospialAndDoctorActivity;
import com.valdenia.family.activity.personinfo.visitcard.VisiteListActivity;
import com.valdenia.family.adapter.AppointmentListviewAdapter;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.enums.AppointStatusEnum;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.AppointPresenter;
import com.valdenia.family.presenter.AppointPresenter.AppointCallBack;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import simplecache.ACache;

public class AppointmentActivity extends BaseActivity implements OnClickListener,AppointCallBack{

	private ImageView tv_back;
	private LoadingDialog loadingDialog;
	private TextView tv_see,tv_status;
	private ListView appointmentListview;
	private int userId;
	/**
	 * The appointment on screen; null until the cache read or a fetch succeeds, yet row clicks and
	 * most result handlers dereference it.
	 */
	private AppointmentBean bean;
	private ACache aCache;
	private AppointmentListviewAdapter appointAdapter;
	private AppointPresenter presenter;
	/**
	 * Visit-type choices for row 1; choosing index i sends type i + 1 to the server.
	 */
	private String[] areas = new String[]{"门诊","住院","常规体检","疫苗接种","复诊","其它"};
	private String[] title=new String[]{"日期时间","就诊类型","就诊卡","医院/医生","症状描述","相关病史","用药史","诊断结果","医生建议"};
	/**
	 * Parallel to statusResource: both are indexed by status - 1, so they cover statuses 1 to 3
	 * only.
	 */
	private String[] apptiont_status = new String[]{"已预约","已过期","完成"};
	private int[] statusResource = new int[]{R.drawable.appint,R.drawable.appointp,R.drawable.complete};
	private int appointmentId;
	/**
	 * onDataPulled routes the reply to a fetch by comparing its tag with this string.
	 */
	private final  String getAppoint_TAG = "getAppointRequest";
	private Gson gson = new Gson();
	/**
	 * Read from the launching intent; getBoolean gives false when the extra is missing.
	 */
	private Boolean isExample = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		SysApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView(){
		aCache = ACache.get(this);
		presenter = new AppointPresenter(this);
		// getExtras() is null when the intent carries no extras, so this screen must be started
		// with a bundle; missing int keys read as 0.
		userId = getIntent().getExtras().getInt("userId");
		isExample = getIntent().getExtras().getBoolean("isExample");
		appointmentId = getIntent().getExtras().getInt("idAppointment");
		appointmentListview = (ListView) findViewById(R.id.appointmen_listview);
		tv_status = (TextView) findViewById(R.id.appoint_status);
		appointmentListview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		tv_see = (TextView) findViewById(R.id.tv_see);
		tv_back = (ImageView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		tv_status.setOnClickListener(this);
		loadingDialog =new LoadingDialog(AppointmentActivity.this);
		tv_see.setOnClickListener(this);
		// A cached appointment wins, so no network request is made and no loading dialog is shown
		// in that case.
		if (Util.isNotNull(aCache.getAsString("Appointment"))) {
			bean = gson.fromJson(aCache.getAsString("Appointment"), new TypeToken<AppointmentBean>() {}.getType());
			updateData(bean);
		}else {
			loadingDialog.show();
			presenter.getAppoint(this, RequestUrl.getAppointUrl, appointmentId);
		}
	
		appointmentListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View views,final int position, long id) {
				itemCilck(position);
			}
		});
	}
	
	/**
	 * Dispatches a click on list row position. In normal mode every row except 0 and 1 starts a
	 * child activity for a result, and each of those screens receives userId and idAppointment.
	 */
	public void itemCilck(final int position){
		if (!isExample) {
			Intent intent = new Intent();
			intent.putExtra("userId", userId);
			intent.putExtra("idAppointment", appointmentId);
			// Row 0 passes the current date with an update flag; the time screen answers with
			// result code 100 and the new time in "updateTime".
			if(position == 0){
				intent.setClass(this, AppointTimeActivity.class);
				intent.putExtra("appiontTime", bean.getAppointmentDate());
				intent.putExtra("updateAppiontTime", true);
				startActivityForResult(intent, 100);
			}else if(position == 1){
				// The dialog is created first and given its view afterwards, so the item listener
				// below can dismiss it. Picking "复诊", index 4, sends type 5, and the reply arrives
				// in onDataPulled under updateAppointType_TAG.
				Builder builder = new Builder(this);
				View layout = View.inflate(this, R.layout.dialog_layout, null);
				final AlertDialog dialog = builder.create();
				ListView list_dialog = (ListView) layout.findViewById(R.id.dialog_listview);
				list_dialog.setAdapter(new ArrayAdapter<String>(this, R.layout.textview_layout, areas));
				list_dialog.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int apptiont_type = position+1;
						dialog.dismiss();
						loadingDialog.show();
						presenter.changeAppiontType(AppointmentActivity.this, RequestUrl.appointTypeUrl, appointmentId, apptiont_type);
					}
				});
				dialog.setView(layout);
				dialog.show();
			}else if (position == 2) {
				intent.setClass(this,VisiteListActivity.class);
				startActivityForResult(intent, 0);
			}else if (position == 3) {
			    // This reads the card number as it is shown in list child 2. The "请选择就诊卡号" text
			    // means no card has been picked yet.
			    LinearLayout treateLay = (LinearLayout) appointmentListview.getChildAt(2);
			    TextView treateCard = (TextView) treateLay.findViewById(R.id.detail_item_content);
			    String treatCardNumber = treateCard.getText().toString();
				intent.setClass(this, HospialAndDoctorActivity.class);
				intent.putExtra("appointmentId", appointmentId);
				// hastreateCard is true only when the shown text is a real card number and bean
				// also holds a patient card; only then is idPatientCard added.
				if (treatCardNumber!=null&&treatCardNumber!=""&&!treatCardNumber.equals("请选择就诊卡号")) {
					if(Util.isNotNull(bean.getPatientcard()))
					{	intent.putExtra("hastreateCard", true);
						intent.putExtra("idPatientCard",  bean.getPatientcard().getIdPatientCard());
					}else
					{
						intent.putExtra("hastreateCard", false);
					}
				}else {
					intent.putExtra("hastreateCard", false);
				}
				startActivityForResult(intent, 0);
			}else if(position == 5) {
				// Row 5 stores the serialized history list, or an empty string when there is none,
				// and sends no isCreate flag.
				String value = "";
				intent.setClass(this, RelateHistoryActivity.class);
				if(Util.isNotNull(bean.getAppointmentmedicalList())){
					value = DataUtil.objectToJSON(bean.getAppointmentmedicalList());
				}
				aCache.put("Appointment_RelateMedical", value);
				startActivityForResult(intent, 0);
			}else
			{
				// Rows 4, 7 and 8 set isCreate to false when bean already has data for them, so
				// the child screen edits that data instead of creating new data. Row 6 never sends
				// isCreate.
				String value = "";
				Boolean isCreate = true;
				if (position == 4) {
					intent.setClass(this, ConditionDescripAcitivty.class);
					if(Util.isNotNull(bean.getDiseasedesc())){
						isCreate=false;
						value = DataUtil.objectToJSON(bean.getDiseasedesc());
					}
					aCache.put("Appointment_ConditionDesc", value);
					intent.putExtra("isCreate", isCreate);
				}else if(position == 6){
					intent.setClass(this, MedicalHistoryActivity.class);
					if(Util.isNotNull(bean.getDrughistoryList())){
						value = DataUtil.objectToJSON(bean.getDrughistoryList());
					}
					aCache.put("Appointment_DrugList", value);
				}else if(position == 7){
					intent.setClass(this, ReportAcitivty.class);
					if (Util.isNotNull(bean.getClinicreport())) {
						isCreate = false;
						value = DataUtil.objectToJSON(bean.getClinicreport());
					}
					intent.putExtra("isCreate", isCreate);
					aCache.put(ReportAcitivty.Appointment_ReportResult, value);
				}else if(position == 8){
					intent.setClass(this, DoctorSayAcitivty.class);
					if(Util.isNotNull(bean.getDoctoradvice())){
						isCreate = false;
						value = DataUtil.objectToJSON(bean.getDoctoradvice());
					}
					intent.putExtra("isCreate", isCreate);
					aCache.put(DoctorSayAcitivty.Appointment_DoctorSay, value);
				}
				intent.putExtra("idAppointment", appointmentId);
				intent.putExtra("isExample", isExample);
				startActivityForResult(intent,0);
			}
		}else {
			// Example mode is read-only. No isCreate flags are sent, and rows 0, 1, 2, 3 and 5 do
			// nothing.
			String value = "";
			Intent intent = new Intent();
			if (position == 4) {
				intent.setClass(this, ConditionDescripAcitivty.class);
				if(Util.isNotNull(bean.getDiseasedesc())){
					value = DataUtil.objectToJSON(bean.getDiseasedesc());
				}
				aCache.put("Appointment_ConditionDesc", value);
			}else if(position == 6){
				intent.setClass(this, MedicalHistoryActivity.class);
				if(Util.isNotNull(bean.getDrughistoryList())){
					value = DataUtil.objectToJSON(bean.getDrughistoryList());
				}
				aCache.put("Appointment_DrugList", value);
			}else if(position == 7){
				intent.setClass(this, ReportAcitivty.class);
				if (Util.isNotNull(bean.getClinicreport())) {
					value = DataUtil.objectToJSON(bean.getClinicreport());
				}
				aCache.put(ReportAcitivty.Appointment_ReportResult, value);
			}else if(position == 8){
				intent.setClass(this, DoctorSayAcitivty.class);
				if(Util.isNotNull(bean.getDoctoradvice())){
					value = DataUtil.objectToJSON(bean.getDoctoradvice());
				}
				aCache.put(DoctorSayAcitivty.Appointment_DoctorSay, value);
			}
			// Only rows 4, 6, 7 and 8 have a target class set above, so only they get this far.
			if(position!=0 && position!=1 && position!=2 && position!=3 &&position!=5)
			{
				intent.putExtra("idAppointment", appointmentId);
				intent.putExtra("userId", userId);
				intent.putExtra("isExample", isExample);
				startActivityForResult(intent, 0);			
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Push and analytics session hooks, paired with the calls in onPause.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog so it does not outlive the activity's window.
		loadingDialog.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 means a child screen wrote the updated appointment back under
		// "Appointment"; if that key is empty, the screen keeps its current data.
		if(resultCode == 2){
			String appointment = aCache.getAsString("Appointment");
			if(Util.isNotNull(appointment)){
				bean = gson.fromJson(appointment, new TypeToken<AppointmentBean>() {}.getType());
				updateData(bean);
			}
		}else if(resultCode == 100){
			// Only the date changes locally; nothing is sent to the server here.
			String updateTime = data.getStringExtra("updateTime");
			bean.setAppointmentDate(updateTime);
			updateData(bean);
		}else if(resultCode == 1){
			// This needs bean to already hold a patient card, because only its number is replaced.
			bean.getPatientcard().setPatientCardNum(data.getStringExtra("cardNumber"));
			updateData(bean);
		}else if(resultCode==3){
			loadingDialog.show();
			presenter.getAppoint(this, RequestUrl.getAppointUrl, appointmentId);
		}else if(resultCode==4){
			loadingDialog.show();
			presenter.getAppoint(this, RequestUrl.getAppointUrl, appointmentId);
		}else if(resultCode==5){
			loadingDialog.show();
			presenter.getAppoint(this, RequestUrl.getAppointUrl, appointmentId);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.finish();
			break;
		case R.id.tv_see:
//			获取报告
			Intent intent = new Intent(this, DiagnoseReportActivity.class);
			intent.putExtra("appointmentId", appointmentId);
			intent.putExtra("userId", userId);
			// The key here is the lowercase "isexample", unlike the "isExample" key used for the
			// other screens.
			intent.putExtra("isexample", isExample);
			startActivity(intent);
			break;
		case R.id.appoint_status:
			// Example accounts cannot change the status, so the click does nothing for them.
			if(!isExample){//不是体验账号
				Builder builder = new Builder(this);
				View view = View.inflate(this, R.layout.dialog_layout, null);
				final AlertDialog dialog = builder.create();
				ListView list_dialog = (ListView) view.findViewById(R.id.dialog_listview);
				list_dialog.setAdapter(new ArrayAdapter<String>(this, R.layout.textview_layout, apptiont_status));
				list_dialog.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Index 0 is blocked when the date is already past, and index 1 is blocked
						// when the date is still ahead. Index 2 is always allowed. For example,
						// with a past date, picking index 0 makes isPastTime true, so s is true
						// and only a toast appears.
						if(position == 0 || position == 1){
							Boolean s = position==0?DateUtil.isPastTime(bean.getAppointmentDate()):(DateUtil.isPastTime(bean.getAppointmentDate())?false:true);
							if (s) {
								dialog.dismiss();
								UIUtil.toast(AppointmentActivity.this, "请您先调整就诊日期",false);
							}else {
								// The sent status is index + 1; the reply comes through
								// onUpdateAppiontStatus, and no loading dialog is shown meanwhile.
								int apptiont_status = position+1;
								presenter.changeAppiontStatus(AppointmentActivity.this, RequestUrl.appointStatusUrl, appointmentId,apptiont_status);
								dialog.dismiss();
							}
						}else {
							int apptiont_status = position+1;
							presenter.changeAppiontStatus(AppointmentActivity.this, RequestUrl.appointStatusUrl, appointmentId,apptiont_status);
							dialog.dismiss();
						}
					}
				});
				dialog.setView(view);
				dialog.show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Called after every cache read and every successful fetch or edit. It builds a new adapter
	 * each time, and it is where the loading dialog gets dismissed on those paths.
	 */
	private void updateData(AppointmentBean bean)
	{
		// The label changes only when the status passes this check. For example, status 3 uses
		// statusResource[2]; status 0 leaves the label as it was.
		if(bean.getAppointmentStatus() != 0 && bean.getAppointmentStatus() < 4){
			tv_status.setText(AppointStatusEnum.getValue(bean.getAppointmentStatus()));
			tv_status.setBackgroundDrawable(getResources().getDrawable(statusResource[bean.getAppointmentStatus()-1]));
		}
		
		appointAdapter = new AppointmentListviewAdapter(this, title, bean);
		appointmentListview.setAdapter(appointAdapter);
		loadingDialog.dismiss();
	}

	@Override
	public void onDataPulled(String tag, boolean isSuccess, Object result) {
		if(tag.equals(getAppoint_TAG)){
			if (isSuccess) {
				bean=(AppointmentBean)result;
				updateData(bean);
			}else {
				// On a failed fetch bean keeps its old value, which may be null.
				loadingDialog.dismiss();
				UIUtil.toast(this, "预约信息请求失败", false);
			}
		}else if(tag.equals(presenter.updateAppointType_TAG)){
			loadingDialog.dismiss();
			if(isSuccess){
				int position = (Integer)result;
				bean.setTreatmentType(position);
				updateData(bean);
			}else{
				UIUtil.toast(this, "预约信息请求失败", false);
			}
		}
	}

	@Override
	public void onUpdateAppiontStatus(int status) {//status 预约状态
		bean.setAppointmentStatus(status);
		tv_status.setText(apptiont_status[status-1]);
		tv_status.setBackgroundResource(statusResource[status-1]);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the push and analytics sessions started in onResume.
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
}
