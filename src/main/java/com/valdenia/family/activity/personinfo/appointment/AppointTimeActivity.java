/*
 * Lets a user pick an appointment date and time, then creates a new appointment or updates an
 * existing one through AppointPresenter. initView reads the intent: userId always, and when
 * updateAppiontTime is true, also the appointment id and a time string that prefills both fields.
 * Each picker callback writes its TextView and enables save only when the other field is filled
 * too. Saving with userId 0 opens a login dialog instead of a request; otherwise the loading
 * dialog shows and the presenter answers through onDataPulled, which caches the result and closes
 * the screen.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jpush.android.api.JPushInterface;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.AppointPresenter;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.DateHelper;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import simplecache.ACache;

public class AppointTimeActivity extends BaseActivity implements View.OnClickListener,AppointPresenter.AppointTimeeCallBack{
	private TextView date,time;
	TextView save;
	private ImageView img_back;
	private Calendar calendar;
	private SharePreferenceUtil spUtil;
	private AppointPresenter presenter;
	/**
	 * Must equal the tag the presenter passes to onDataPulled for create requests, or create
	 * replies are ignored.
	 */
	private final String createAppoint_TAG="createAppointRequest";
	private int userId;
	private LoadingDialog dialog;
	private String chooseTime;
	private ACache aCache;
	private String[] appiontTime;
	private int idAppointment;
	private boolean updateAppiontTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_appointment_activity);
		SysApplication.getInstance().addActivity(this);
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		Intent intent=getIntent();
		// getExtras() is null when the intent has no extras, so this line throws unless the caller
		// always sets some; a missing userId reads as 0.
		userId=intent.getExtras().getInt("userId");
		dialog=new LoadingDialog(this);
		aCache=ACache.get(this);
		spUtil=new SharePreferenceUtil(this, "");
		presenter=new AppointPresenter(this);
		calendar=Calendar.getInstance();
		date=(TextView)findViewById(R.id.app_appointment_date);
		time=(TextView)findViewById(R.id.app_appointment_time);
		save=(TextView)findViewById(R.id.save_all_time);
		img_back=(ImageView)findViewById(R.id.img_back);
		save.setOnClickListener(this);
		date.setOnClickListener(this);
		time.setOnClickListener(this);
		img_back.setOnClickListener(this);
		updateAppiontTime=intent.getBooleanExtra("updateAppiontTime", false);
		if(updateAppiontTime){
			save.setText("保存");
			idAppointment=intent.getIntExtra("idAppointment", 0);
			String appiontTimestr=intent.getStringExtra("appiontTime");
			// The result is read as date at index 0 and time at index 1, so the helper must return
			// at least two entries.
			appiontTime=DateUtil.getDateAndTime(appiontTimestr);
			date.setText(appiontTime[0]);
			time.setText(appiontTime[1]);
			save.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs even if the dialog is not showing, so a destroy during a pending request still
		// removes it.
		dialog.dismiss();
	}
	
	public void execSelectDate(final int type) {
		if(type==0){
			new DatePickerDialog(AppointTimeActivity.this,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker startDatepicker, int year,int monthOfYear, int dayOfMonth) {
					// calendar keeps the picked date, so reopening the date picker starts there;
					// time picks are never written back, so the time picker always opens at the
					// hour and minute from when the activity was created.
					calendar.set(year, monthOfYear, dayOfMonth);
					date.setText(DateHelper.getFormatDateTime(calendar, "yyyy/MM/dd"));
					if(!Util.isNotNull(time.getText().toString())){
						save.setEnabled(false);
					}else{
						save.setEnabled(true);
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
		}else{
			new TimePickerDialog(AppointTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker strartTimepicker,
						int starthourOfDay, int startMinute) {
					// Pads hour and minute to two digits, so 9 and 5 become "09:05".
					String sH="" + starthourOfDay;
					String sM="" + startMinute;
					if(starthourOfDay<10){
						sH="0"+starthourOfDay;
					}
					if(startMinute<10){
						sM="0"+startMinute;
					}
					time.setText(sH+":"+sM);
					if(!Util.isNotNull(date.getText().toString())){
						save.setEnabled(false);
					}else{
						save.setEnabled(true);
					}
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.app_appointment_date:
			execSelectDate(0);
			break;
		case R.id.app_appointment_time:
			execSelectDate(1);
			break;
		case R.id.save_all_time:
			if(Util.isNull(date.getText().toString().trim())){
				UIUtil.toast(AppointTimeActivity.this, "选择您预约的日期", false);
			}else if(Util.isNull(time.getText().toString().trim())){
				UIUtil.toast(AppointTimeActivity.this, "选择您预约的时间", false);
			}else{
				// Gives "yyyy/MM/dd HH:mm:00"; the login dialog gets this slash form, while
				// requests below get dashes.
				chooseTime=date.getText().toString().trim()+" "+time.getText().toString().trim()+":00";
				// With userId 0 no request is sent; the login dialog takes the chosen time
				// instead.
				if(userId==0){
					UserLoginDialog userLoginDialog=new UserLoginDialog(this, null, 1);
					userLoginDialog.setChooseTime(chooseTime);
					userLoginDialog.setToActivity(null);
					userLoginDialog.show();
				}else{
					dialog.show();
					if(updateAppiontTime){
						// Both branches turn slashes into dashes, so the server receives
						// "yyyy-MM-dd HH:mm:ss".
						chooseTime=chooseTime.replace("/", "-");
						presenter.updateAppointTime(this, RequestUrl.updateAppiontTime, idAppointment, chooseTime);
					}else{
						chooseTime=chooseTime.replace("/", "-");
						presenter.createAppoint(this, RequestUrl.createAppointUrl, userId+"", chooseTime);
					}
				}
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onDataPulled(String type, boolean isSuccess, Object object) {
		// Replies for any other tag are ignored and leave the loading dialog as it is.
		if(type.equals(createAppoint_TAG)||type.equals(presenter.updateAppointTime_TAG)){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			Intent intent=new Intent(this,AppointmentActivity.class);
			if(isSuccess){
				// On success the presenter's object must be an AppointmentBean, or this cast
				// throws.
				AppointmentBean appointmentBean=(AppointmentBean) object;
				// The saved appointment is stored as JSON under the "Appointment" cache key for
				// other screens to read.
				aCache.put("Appointment", DataUtil.objectToJSON(appointmentBean));
				if(type.equals(createAppoint_TAG)){
					intent.putExtra("idAppointment", appointmentBean.getIdAppointment());
					intent.putExtra("userId", userId);
					startActivity(intent);
				}else{
					// Update mode returns result code 2 to the caller instead of opening
					// AppointmentActivity.
					setResult(2);
				}
				finish();
			}else{
				// On failure the screen stays open with its fields, so the user can try again.
				UIUtil.toast(this, "预约时间保存失败", false);
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// JPush and Umeng statistics need these resume and pause calls paired for each visible
		// period.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	} 
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
}
