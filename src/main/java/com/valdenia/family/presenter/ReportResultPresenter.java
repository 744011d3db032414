/*
 * Fetches, creates and updates report results and deletes report images over HTTP, reporting every
 * outcome through one CallBack keyed by a request-name string. Each call gets its queue from
 * VolleyUtil.initialize for the stored context. Only getReport parses its response, into a
 * ReportResultBean with Gson. Create and update pass the raw response through. Image deletion
 * returns the caller's list position on both success and failure.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.bean.ReportResultBean;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

public class ReportResultPresenter {
	Context context;
	/**
	 * A single Gson instance is reused to parse every getReport response.
	 */
	private Gson gson;
	
	public ReportResultPresenter(Context context) {
		this.context = context;
		this.gson = new Gson();
	}
	
	/**
	 * methodName carries strings such as "getReportRequest" rather than the Java method names, so
	 * callers must compare against those exact strings.
	 */
	public interface CallBack {
		public void onReportResultDataPulled(String methodName, boolean isSuccess, Object respBean);
	}

	/**
	 * 获取报告详情
	 * @param callBacks
	 * @param urlPrefix
	 * @param idReportResult
	 */
	public void getReport(final CallBack callBacks, String urlPrefix,final int idReportResult) {
		
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				// Failure always comes with a null respBean.
				callBacks.onReportResultDataPulled("getReportRequest", false, null);
			}
		};
		
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				// When Util.isNotNull rejects the response, success is still reported, with a
				// freshly constructed empty bean instead of null.
				ReportResultBean bean = new ReportResultBean();
				if(Util.isNotNull(respBean)){
					bean = gson.fromJson(respBean.toString(), new TypeToken<ReportResultBean>(){}.getType());
				}
				callBacks.onReportResultDataPulled("getReportRequest", true, bean);
			}
		};
		
		final RequestQueue reQueue = VolleyUtil.initialize(context);
        // The URL is plain concatenation: a prefix ending in "/" and id 7 give "<prefix>/7".
        reQueue.add(new RequestUtil().JSONObjectRequestGET(urlPrefix + idReportResult, context, responseHandler, errorHandler));
	}
	
	/**
	 * POSTs params as the body and hands the unparsed response to the callback as
	 * "createReportRequest".
	 */
	public void  createReport(final CallBack callBacks,String createUrl, String params) {
        final Responselistener responseListener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBacks.onReportResultDataPulled("createReportRequest", false, null);
			}

			@Override
			public void onResponse(Object response) {
				callBacks.onReportResultDataPulled("createReportRequest", true, response);
			}
        };
        final RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPost(context, createUrl, params, responseListener));
		
	}
	/**
	 * Same as createReport but sent as a PUT and reported as "updateReportRequest".
	 */
	public void  updateReport(final CallBack callBacks,String updataUrl,String params) {
		final Responselistener responseListener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBacks.onReportResultDataPulled("updateReportRequest", false, null);
			}

			@Override
			public void onResponse(Object response) {
				callBacks.onReportResultDataPulled("updateReportRequest", true, response);
			}
		};
		final RequestQueue reQueue = VolleyUtil.initialize(context);
		reQueue.add(new RequestUtil().JSONRequestPut(context, updataUrl, params, responseListener));
		
	}
	
	
	/**
	 * Sends a DELETE with no body to url followed directly by idReportImg. position takes the
	 * respBean slot on both outcomes, so the caller can locate the image row whether or not the
	 * delete succeeded.
	 */
	public void deleteReportImg(final CallBack callbacks,final String url,int idReportImg,final int position){
		
		final Responselistener responseListener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callbacks.onReportResultDataPulled("deleteReportImgRequest", false, position);
			}

			@Override
			public void onResponse(Object response) {
				callbacks.onReportResultDataPulled("deleteReportImgRequest", true, position);
			}
        };
        final RequestQueue requestQueue = VolleyUtil.initialize(context);
        requestQueue.add(new RequestUtil().JSONRequestDelete(context, url+idReportImg, null, responseListener));
		
	}

}
