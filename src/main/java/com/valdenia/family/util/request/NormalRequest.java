/*
 * Volley request that sends a string body labelled as JSON and delivers the response body as a
 * string. Every request adds token headers computed from its URL and skips the cache. It uses the
 * given timeout, or 15000 ms when that is zero, with Volley's default retries. A 401 clears the
 * stored login fields, resets the push tag, posts the cleared user on EventBus, shows a toast,
 * opens the login dialog two seconds later and fails with AuthFailureError. Replies from the
 * verify-code and login-check endpoints are wrapped in JSON with their status or headers.
 */
package com.valdenia.family.util.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.jpush.JpushUtil;
import com.valdenia.family.service.CommEventBus;
import com.valdenia.family.token.Token;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class NormalRequest extends Request<String> {

    /**
     * Also passed to super as Volley's error listener, so the same object receives failures.
     */
    private Responselistener mListener;
    String params;
    String url;
    int timeout = 15000;
    Context context;
    SharePreferenceUtil spUtil;

    public NormalRequest(int method, String url, String params, Responselistener listener,
                         int timeout, Context ctx) {
        super(method, url, listener);
        this.mListener = listener;
        // Responses are never stored in or served from Volley's cache.
        setShouldCache(false);
        this.params = params;
        this.url = url;
        if (timeout != 0)
            this.timeout = timeout;
        this.context = ctx;

        // Uses the preferences file whose name is the empty string, and the 401 branch clears
        // login fields in that file only.
        spUtil = new SharePreferenceUtil(ctx, "");

        // With a timeout of 0 the request keeps 15000 ms, and DefaultRetryPolicy raises it by the
        // backoff multiplier on each retry.
        setRetryPolicy(new DefaultRetryPolicy(this.timeout, //SOCKET_TIMEOUT：超时时间
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,//默认最大尝试次数
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            Response<String> mResponse = null;
            // 登录失效时返回401
            if (response.statusCode == 401) {
                // Clears profile and credential fields, including familyId. Gender, birthday,
                // first-login and version values are kept.
                spUtil.setFamilyId("");
                spUtil.setUserId("");
                spUtil.setUserPhone("");
                spUtil.setHeadImgUrl("");
                spUtil.setUserName("");
                spUtil.setHeight("");
                spUtil.setAuthenticationCode("");
                // userId is read after it was cleared, so the push tag is set from the cleared
                // value.
                JpushUtil jpushUtil = new JpushUtil(context);
                jpushUtil.setTag(spUtil.getUserId());
                jpushUtil = new JpushUtil(context);
                jpushUtil.setTag(spUtil.getUserId());
                // parseNetworkResponse normally runs on Volley's network thread, so UI work is
                // posted to the main thread's Looper.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        UIUtil.toast(context, "当前登录失效，请您重新登录", false);
                    }
                });
                // Posted on the calling thread, carrying the just-cleared head image, user id and
                // name.
                EventBus.getDefault().post(
                        new CommEventBus(spUtil.getHeadImgUrl(), spUtil.getUserId(), spUtil.getUserName()));
                // Runs 2000 ms after the toast is posted. context must be able to host a dialog,
                // and setIs401(true) marks the dialog as opened from this path.
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final UserLoginDialog userLoginDialog = new UserLoginDialog(context);
                        userLoginDialog.setToActivity(null);
                        userLoginDialog.setIs401(true);
                        userLoginDialog.show();
                    }
                }, 2000);
                // Fails the request, so Volley passes AuthFailureError to the error listener and
                // deliverResponse is not called.
                mResponse = Response.error(new AuthFailureError(response));
            } else {


                // The body is always decoded as UTF-8, whatever charset the headers name.
                String mString = new String(response.data,
                        "utf-8");


                // 修改验证码接口处理返回
                if (url.contains("api/v1/user/verifyCode")) {

                    // Puts the status code and the raw body into one JSON object under the keys
                    // status and result, because the listener otherwise gets only the body.
                    Map<String, Object> responseCode = new HashMap<String, Object>();
                    responseCode.put("status", response.statusCode);
                    responseCode.put("result", mString);
                    mString = DataUtil.objectToJSON(responseCode);
                } else if (url.contains(RequestUrl.checkUserLogin)) {
                    Map<String, Object> responseCode = new HashMap<String, Object>();
                    responseCode.put("headers", response.headers);
                    responseCode.put("body", mString);
                    mString = DataUtil.objectToJSON(responseCode);
                }

                // The cache entry is still built from the headers, even though caching is off for
                // this request.
                mResponse = Response.success(mString,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
            return mResponse;
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Stays an empty array when params is null or encoding fails, so a zero-length body is
        // sent rather than null.
        byte[] data = new byte[0];

        try {
            if (params != null)
                data = params
                        .getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> mHeader = new HashMap<String, String>();
        Map<String, String> params2 = new HashMap<String, String>();
        // Token values depend on the URL and are recomputed whenever Volley asks for headers,
        // including on retries.
        Map<String, String> map = Token.generateToken(context, url);
        mHeader.put("token", map.get("token"));
        mHeader.put("para", map.get("para"));
        mHeader.put("device", "Android");
        mHeader.put("index", map.get("index"));
        mHeader.put("version", Util.getAppVersionName(context));
        return mHeader;
    }

    @Override
    public String getBodyContentType() {
        // params is sent as-is, so callers pass JSON text.
        return "application/json";
    }
}
