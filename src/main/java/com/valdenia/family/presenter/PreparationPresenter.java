/*
 * Loads and deletes a user's appointments and treatment cards for the appointment-preparation
 * screens. The constructor creates one request queue and one Gson, and every request shares them.
 * Fetched JSON arrays are parsed into bean lists with Gson. Appointments also pass through
 * getRealList, which splits each appointment timestamp into date, weekday and hour:minute fields
 * before the list reaches PrepareCallBack. A deletion reports back only the list position the
 * caller supplied, so the caller removes that row itself; when a deletion fails, the code shows a
 * toast and does not call the callback.
 */
package com.valdenia.family.presenter;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.VisitMangeBean;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.LoadingDialog;

import java.util.List;

/**
 * 
 * 描 述：预约专家做准备时，获取的数据
 */
public class PreparationPresenter {
	private Context context;
	/**
	 * Obtained once in the constructor and reused by every request this presenter sends.
	 */
	private RequestQueue reQueue;
	private Gson gson;

	public PreparationPresenter(final Context context){
		this.context = context;
		gson = new Gson();
		reQueue = VolleyUtil.initialize(context);
	}
	
	/**
	 * getAllPrepare is called with false and a null list after a network error, so implementations
	 * must handle a null list; DeletePreparation receives the position that was passed in.
	 */
	public interface PrepareCallBack{
		public void getAllPrepare(boolean success,List<AppointmentBean> appointmentBeanList);
		public void DeletePreparation(int position);
	}
	
	/**
	 * Has no failure method: a failed fetch or delete only shows a toast.
	 */
	public interface TreateCardCallBack{
		public void getAllTreateCard(List<VisitMangeBean> treateCardlist);
		public void deleteTreateCard(int position);
	}
	
	public void getAllPrepare(final PrepareCallBack prepareCallBack,String url) {
		ErrorHandler errorListener = new ErrorHandler() {
			
			@Override
			public void handler(VolleyError error) {
				// The toast appears before the callback, and the callback then receives false and
				// a null list.
				UIUtil.toast(context,"网络异常，请稍后重试。",false);
				prepareCallBack.getAllPrepare(false,null);
			}
		};
		
		ResponseHandler responseHandler = new ResponseHandler() {
			
			@Override
			public void handler(Object respBean) {
				// The anonymous TypeToken subclass keeps the generic element type at runtime, so
				// Gson builds AppointmentBean objects rather than plain maps.
				List<AppointmentBean> appointmentBeanList = gson.fromJson(respBean.toString(), new TypeToken<List<AppointmentBean>>(){}.getType());
				prepareCallBack.getAllPrepare(true,getRealList(appointmentBeanList));
			}
		};
		reQueue.add(new RequestUtil().JSONArrayRequestGET(url, context, responseHandler, errorListener));
	}
	
	/**
	 * Deletes by sending a POST with a null body to deleteUrl; on success, position is echoed back
	 * unchanged so the caller knows which row to remove.
	 */
	public void DeletePreparation(final PrepareCallBack prepareCallBack,String deleteUrl ,final int position){
		
	        final Responselistener responseListener = new Responselistener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(context, "网络异常请稍后重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Object response) {
					prepareCallBack.DeletePreparation(position);
					
				}	
	        };
	        reQueue.add(new RequestUtil().JSONRequestPost(context, deleteUrl, null, responseListener));
		
	}
	
	/**
	 * loadingDialog must be non-null; it is dismissed here only on error, and on success
	 * dismissing it is left to the callback that receives the list.
	 */
	public void getAllTreateCard(final TreateCardCallBack treateCardCallBack,String requestUrl,final LoadingDialog loadingDialog){
		
		ErrorHandler errorListener = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				// The isShowing check avoids dismissing a dialog that is already closed.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				UIUtil.toast(context, "网络异常，请稍后重试。", false);
			}
		};
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				List<VisitMangeBean> beanResp = gson.fromJson(respBean.toString(),
						new TypeToken<List<VisitMangeBean>>() {}.getType());
				
				treateCardCallBack.getAllTreateCard(beanResp);
			}
		};
		reQueue.add(new RequestUtil().JSONArrayRequestGET(requestUrl,context, responseHandler, errorListener));
		
	}
	
	/**
	 * Unlike DeletePreparation, this sends an HTTP DELETE, again with a null body, and echoes
	 * position back on success.
	 */
	public void deletePatientCard(final TreateCardCallBack treateCardCallBack,String deleteUrl,final int position){
		
		   final Responselistener responseListener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "网络异常请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Object response) {
				treateCardCallBack.deleteTreateCard(position);
				
			}	
        };
        
        reQueue.add(new RequestUtil().JSONRequestDelete(context, deleteUrl, null, responseListener));
	}
	
	/**
	 * Changes each bean in place and returns the same list. Each appointmentDate must hold a date
	 * part and a time part separated by whitespace: "<date> 09:30:00" gives date "<date>", a
	 * weekday computed from it by DateUtil.getDayOfWeek, and time "09:30". A value with no
	 * whitespace leaves no second element, and indexing date[1] then throws.
	 */
	private List<AppointmentBean> getRealList(List<AppointmentBean> appointmentBeanList){
		for(AppointmentBean appointmentInfo  : appointmentBeanList){
			String[] date = appointmentInfo.getAppointmentDate().split("\\s+");
			String week= DateUtil.getDayOfWeek(date[0]);
			appointmentInfo.setDayofWeek(week);
			appointmentInfo.setDate(date[0]);
			// Cuts at the last colon, so seconds are dropped: "09:30:00" becomes "09:30", but a
			// value already shaped like "09:30" would become "09".
			String time = date[1].substring(0,date[1].lastIndexOf(":"));
			appointmentInfo.setTime(time);
			
		}
		return appointmentBeanList;
	}
	
}
