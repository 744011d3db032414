/*
 * Handles phone login. getUserLoginCode requests a verification code with a plain GET, and
 * checkUserLogin posts the phone number and code as a JSON object. The login response is read as a
 * map with "headers" and "body" entries. An authencationCode found in the headers is saved through
 * SharePreferenceUtil, and the body is parsed into a CreateauserBean for the callback. Both
 * methods report through CallBack with a method-name string as the first argument.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.bean.CreateauserBean;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 描 述：验证码
 */
public class UserPresenter {
	Context context;
	Gson gson;
	/**
	 * These constants hold the same strings passed to onDataPulled, so callers can compare
	 * methodName against them.
	 */
	public final String getUserLoginCode = "getUserLoginCode", checkUserLogin = "checkUserLogin";

	public UserPresenter(Context context) {
		this.context = context;
		gson = new Gson();
	}

	public interface CallBack {
		public void onDataPulled(String methodName, boolean isSuccess,
				Object respBean);
	}

	public void getUserLoginCode(String url, final CallBack callBack) {

		ResponseHandler responseListener = new ResponseHandler() {
			@Override
			public void handler(Object respBean) {

				// Success carries no data, because the response body is ignored; only the fact
				// that the code request succeeded is reported.
				callBack.onDataPulled("getUserLoginCode", true, null);
			}
		};
		ErrorHandler errorListener = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				callBack.onDataPulled("getUserLoginCode", false, null);

			}
		};
		RequestQueue queue = VolleyUtil.initialize(context);
		queue.add(new RequestUtil().StringRequestGET(url, context,
				responseListener, errorListener));
	}

	public void checkUserLogin(String url, String phoneNumber, String code,
			final CallBack callBack) {

		// Building a JSONObject from the map yields {"phone": ..., "code": ...}, which is sent as
		// its string form.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phoneNumber);
		map.put("code", code);
		JSONObject params = new JSONObject(map);

		Responselistener responseListener = new Responselistener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.onDataPulled("checkUserLogin", false, null);

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Object respBean) {

				SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(
						context, "");

				Map<String, Object> map = gson.fromJson(respBean.toString(),
						new TypeToken<Map<String, Object>>() {
						}.getType());

				if (map != null) {
					if (Util.isNotNull(map.get("headers"))) {
						// The header value is turned into text with + "", so a missing
						// authencationCode key is stored as the text "null".
						Map<String, Object> header = (Map<String, Object>) map.get("headers");
	    				String AuthencationCode = header.get("authencationCode") + "";
	    				sharePreferenceUtil.setAuthenticationCode(AuthencationCode);
					}
					// This reads back the stored code rather than only the one set just now, so
					// the branch depends on what SharePreferenceUtil holds at this point.
					if (Util.isNotNull(sharePreferenceUtil.getAuthenticationCode())) {
						if (Util.isNotNull(map.get("body"))) {
							String body = map.get("body").toString();

							CreateauserBean userBean = gson.fromJson(body,
									new TypeToken<CreateauserBean>() {
									}.getType());
							callBack.onDataPulled("checkUserLogin", true,
									userBean);
						}
					} else {
						// Without a stored authentication code the login is reported as failed,
						// even though the HTTP request itself succeeded.
						callBack.onDataPulled("checkUserLogin", false, null);
					}
				}
			}
		};
		RequestQueue queue = VolleyUtil.initialize(context);
		queue.add(new RequestUtil().JSONRequestPost(context, url,
				params.toString(), responseListener));
	}
}
