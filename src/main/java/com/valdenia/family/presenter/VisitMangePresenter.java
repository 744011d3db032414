/*
 * Wraps the patient-card visit HTTP calls. Each public method builds a Volley request through
 * RequestUtil and adds it to the queue from VolleyUtil.initialize. It then reports the Gson-parsed
 * result asynchronously through a caller-supplied CallBack or CardCallBack, passing false and null
 * on failure. The single LoadingDialog made in the constructor is shared by getVisiteMange,
 * getAllTreateCard and updateVisiteMange: each shows it before queuing and dismisses it in both
 * handlers, while the create, relate and delete calls leave it alone. One CallBack can serve
 * several methods, so the tag strings tell its receiver which request finished.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.VisitMangeBean;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VisitMangePresenter {

	/**
	 * Passed as the first argument of CallBack.onDataPulled so a shared receiver can tell the get,
	 * create, update and delete results apart.
	 */
	private final String getVisitMange_TAG = "getVisitMangeRequest";
	private final String createVisitMange_TAG = "createVisitMangeRequest";
	private final String updateVisitMange_TAG = "updateVisitMangeRequest";
	private final String deleteDoctor_TAG = "deleteDoctorRequest";
	private final String savetreateCard_TAG = "savetreateCardRequest";
	private final String getAllCard_TAG = "getAllreateCardRequest";

	/**
	 * Shared by every request of this presenter; handlers dismiss it only when isShowing is true,
	 * so a dialog already closed is not dismissed again.
	 */
	private LoadingDialog loadingDialog;
	Context context;

	public VisitMangePresenter(Context context) {
		super();
		this.context = context;
		// The dialog is built from the same context that is later passed to VolleyUtil and
		// RequestUtil.
		loadingDialog = new LoadingDialog(context);
	}

	/**
	 * @param callBacks
	 * @param URL
	 * @param idPatientCard
	 */
	public void getVisiteMange(final CallBack callBacks, String URL, int idPatientCard) {
		// Shown before the request is queued; both handlers below dismiss it, so success and error
		// each close it.
		loadingDialog.show();
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				// On error the callback runs before the dialog is dismissed, while on success the
				// dialog is dismissed first.
				callBacks.onDataPulled(getVisitMange_TAG, false, null);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};

		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				// The empty bean is replaced by Gson's result, so respBean's string form must be a
				// JSON object matching VisitMangeBean's fields.
				VisitMangeBean visitMangeBean = new VisitMangeBean();
				Gson gson = new Gson();
				visitMangeBean = gson.fromJson(respBean.toString(),
						new TypeToken<VisitMangeBean>() {}.getType());

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				callBacks.onDataPulled(getVisitMange_TAG, true, visitMangeBean);
			}
		};
		RequestQueue reQueue = VolleyUtil.initialize(context);
		RequestUtil requestUtil = new RequestUtil();
		// The card id is appended to URL with no separator, so URL must already end with the path
		// prefix; for example a URL ending in "/" plus id 7 requests ".../7".
		reQueue.add(requestUtil.JSONObjectRequestGET(URL + idPatientCard,
				context, responseHandler, errorHandler));
	}



	/**
	 * Fetches a JSON array of cards and hands the parsed list to CardCallBack; an error passes
	 * false with a null list.
	 */
	public void getAllTreateCard(final CardCallBack cardCallBack, String url) {
		loadingDialog.show();
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				cardCallBack.ondataPulled(false, null);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};

		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				Gson gson = new Gson();
				// The TypeToken keeps the element type, so Gson builds VisitMangeBean elements
				// instead of generic maps; the response must be a JSON array.
				List<VisitMangeBean> cards = gson.fromJson(respBean.toString(),
						new TypeToken<List<VisitMangeBean>>() {
						}.getType());
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				cardCallBack.ondataPulled(true, cards);
			}
		};
		RequestQueue reQueue = VolleyUtil.initialize(context);
		RequestUtil requestUtil = new RequestUtil();
		reQueue.add(requestUtil.JSONArrayRequestGET(url, context,
				responseHandler, errorHandler));
	}

	/**
	 * @param callBacks
	 * @param pageUrl
	 * @param vmangeBean
	 */
	public void createVisiteMange(final CallBack callBacks, String pageUrl,
								  VisitMangeBean vmangeBean) {
		// The bean is serialized by DataUtil.objectToJSON and sent as the POST body; this request
		// shows no loading dialog.
		String para = DataUtil.objectToJSON(vmangeBean);
		Responselistener responselistener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				callBacks.onDataPulled(createVisitMange_TAG, false, null);
			}

			@Override
			public void onResponse(Object response) {
				VisitMangeBean visitMangeBean;
				Gson gson = new Gson();
				visitMangeBean = gson.fromJson(response.toString(),
						new TypeToken<VisitMangeBean>() {
						}.getType());
				callBacks.onDataPulled(createVisitMange_TAG, true,
						visitMangeBean);
			}
		};
		RequestQueue reQueue = VolleyUtil.initialize(context);
		RequestUtil requestUtil = new RequestUtil();
		// One Responselistener covers both outcomes here, unlike the separate ErrorHandler and
		// ResponseHandler used by the GET methods.
		reQueue.add(requestUtil.JSONRequestPost(context, pageUrl, para,
				responselistener));
	}

	/**
	 *
	 * @param callBack
	 * @param pageUrl
	 * @param idPatientCard
	 * @param idAppointment
	 */
	public void relateAppiont(final CallBack callBack, String pageUrl,
							  int idPatientCard, int idAppointment) {

		String para;

		// The PUT body is a JSON object with two integer keys; for example appointment 3 and card
		// 7 give {"idAppointment":3,"idPatientCard":7}, with key order left to the HashMap.
		Map<String,Object> param = new HashMap<>();
		param.put("idAppointment",idAppointment);
		param.put("idPatientCard",idPatientCard);

		JSONObject jsonObject = new JSONObject(param);

		para = jsonObject.toString();

		Responselistener responselistener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// This request reports through dataPullFinish rather than onDataPulled, so its
				// result carries no tag.
				callBack.dataPullFinish(false,null);
			}

			@Override
			public void onResponse(Object response) {

				AppointmentBean appointmentBean;
				Gson gson = new Gson();
				// A success response must parse as an AppointmentBean, not a VisitMangeBean.
				appointmentBean = gson.fromJson(response.toString(),
						new TypeToken<AppointmentBean>() {
						}.getType());
				callBack.dataPullFinish(true,appointmentBean);

			}
		};
			RequestQueue reQueue = VolleyUtil.initialize(context);
			RequestUtil requestUtil = new RequestUtil();
			reQueue.add(requestUtil.JSONRequestPut(context, pageUrl, para,
					responselistener));

	}
	/**
	 * @param callBacks
	 * @param url
	 * @param vmangeBean
	 */
	public void updateVisiteMange(final CallBack callBacks, String url,
								  String vmangeBean) {
		// Unlike createVisiteMange, the body arrives as an already serialized JSON string and is
		// sent unchanged in the PUT.
		loadingDialog.show();
		Responselistener responselistener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				callBacks.onDataPulled(updateVisitMange_TAG, false, null);
			}

			@Override
			public void onResponse(Object response) {
				VisitMangeBean visitMangeBean;
				Gson gson = new Gson();
				visitMangeBean = gson.fromJson(response.toString(),
						new TypeToken<VisitMangeBean>() {
						}.getType());

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				callBacks
						.onDataPulled(updateVisitMange_TAG, true, visitMangeBean);
			}
		};
		RequestQueue reQueue = VolleyUtil.initialize(context);
		RequestUtil requestUtil = new RequestUtil();
		reQueue.add(requestUtil.JSONRequestPut(context, url, vmangeBean,
				responselistener));
	}

	/**
	 * @param callBacks
	 * @param url
	 * @param doctor_id
	 * @param position
	 */
	public void deleteDoctor(final CallBack callBacks, String url,
							 final int doctor_id, final int position) {
		// No dialog is shown; the response body is ignored on success.
		Responselistener responselistener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				callBacks.onDataPulled(deleteDoctor_TAG, false, null);
			}

			@Override
			public void onResponse(Object response) {

				// position is autoboxed and returned as respBean, so for this tag the receiver
				// gets an Integer instead of a parsed bean.
				callBacks.onDataPulled(deleteDoctor_TAG, true, position);
			}
		};
		RequestQueue reQueue = VolleyUtil.initialize(context);
		RequestUtil requestUtil = new RequestUtil();
		// doctor_id is appended directly to url and the DELETE is sent with a null body.
		reQueue.add(requestUtil.JSONRequestDelete(context, url + doctor_id,
				null, responselistener));
	}

	/**
	 * onDataPulled serves the get, create, update and delete calls with their tags; dataPullFinish
	 * serves only relateAppiont, yet implementers must provide both.
	 */
	public interface CallBack {
		void onDataPulled(String tag, boolean status, Object respBean);

		void dataPullFinish(boolean status, AppointmentBean appointmentBean);
	}

	/**
	 * Used only by getAllTreateCard to receive the parsed card list.
	 */
	public interface CardCallBack {
		void ondataPulled(boolean status, List<VisitMangeBean> cards);
	}

}
