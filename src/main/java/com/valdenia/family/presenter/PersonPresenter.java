/*
 * Wraps the personal-center HTTP calls: each method builds a Volley request through RequestUtil
 * and adds it to the queue that VolleyUtil.initialize returns for the stored context.
 * getPersonInfo and putPersonInfo pass the caller's own listeners straight through. The three list
 * requests instead wrap one shared CallBack in a success handler and an error handler, each of
 * which reports under a fixed method-name string. Results arrive asynchronously, so a caller that
 * uses one CallBack for several requests tells the replies apart only by that string.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

/**
 * 
 * 描 述：个人中心的核心功能
 */
public class PersonPresenter {
	/**
	 * Context handed to VolleyUtil and RequestUtil on every request; it is kept for as long as the
	 * presenter lives.
	 */
	Context context;
	
	public PersonPresenter(Context context) {
		this.context = context;
	}

	public void getPersonInfo(String personUrl, 
			String userIdAndTime,
			ResponseHandler responseListener, 
			ErrorHandler errorListener){
		
		// The request URL is personUrl with userIdAndTime appended and no separator added, so any
		// slash between them must already be part of one of the two strings.
		final RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONObjectRequestGET(personUrl + userIdAndTime, context, responseListener, errorListener));
		
		
	}
	
	/**
	 * One method serves every list request: methodName names the request, and isSuccess false
	 * always comes with a null respBean.
	 */
	public interface CallBack {
		public void personOnDataPulled(String methodName, boolean isSuccess, Object respBean);
	}

	/**
	 * Sends a GET that expects a JSON array and reports it as "getHistoryRequest"; respBean is
	 * passed on as RequestUtil delivers it, unparsed.
	 */
	public void getHistoryRequest(String Url,final CallBack callBack) {
		final RequestQueue reQueue = VolleyUtil.initialize(context);
		
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				callBack.personOnDataPulled("getHistoryRequest", false, null);
			}
		};
		
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				callBack.personOnDataPulled("getHistoryRequest", true, respBean);
			}
		};
		reQueue.add(new RequestUtil().JSONArrayRequestGET(Url, context, responseHandler, errorHandler));
	}

	/**
	 * Same pattern as getHistoryRequest under the name "getFamilyRequest"; fetching the queue
	 * after building the handlers changes nothing, since nothing is sent until add is called.
	 */
	public void getFamilyRequest(String url,final CallBack callBack){
		
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				callBack.personOnDataPulled("getFamilyRequest", false, null);
			}
		};
		
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				callBack.personOnDataPulled("getFamilyRequest", true, respBean);
			}
		};
		
		final RequestQueue reQueue = VolleyUtil.initialize(context);
		reQueue.add(new RequestUtil().JSONArrayRequestGET(url, context, responseHandler, errorHandler));
	}
	
	/**
	 * Same pattern again, reported as "getAllergyRequest".
	 */
	public void getAllergyRequest(String Url , final CallBack callBack ) {
		
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				callBack.personOnDataPulled("getAllergyRequest", false, null);
			}
		};
		
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				callBack.personOnDataPulled("getAllergyRequest", true, respBean);
			}
		};
		
		final RequestQueue reQueue = VolleyUtil.initialize(context);
		reQueue.add(new RequestUtil().JSONArrayRequestGET(Url, context, responseHandler, errorHandler));
	}

	/**
	 * params is the request body given to JSONRequestPut; success and failure both go to the
	 * caller's Responselistener, not to CallBack.
	 */
	public void putPersonInfo(String personUrl, String params,		
						Responselistener responseListener) {
		final RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPut(context, personUrl, params, responseListener));
		
	}
}
