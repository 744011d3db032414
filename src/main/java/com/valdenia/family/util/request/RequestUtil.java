/*
 * Builds Volley requests for the app's HTTP calls, and offers two stream helpers that download a
 * file and save it. The three GET builders share one pattern. Their headers carry a token
 * generated from the URL, plus the app version and device. The body is decoded as UTF-8 and parsed
 * to the expected type, success goes to a ResponseHandler and failure to an ErrorHandler. A 401
 * from any of them instead clears the stored login, resets the push tag and alias, broadcasts the
 * emptied user over EventBus and opens a login dialog. The GET builders only return the request,
 * so the caller must add it to a Volley queue to send it.
 */
package com.valdenia.family.util.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.jpush.JpushUtil;
import com.valdenia.family.service.CommEventBus;
import com.valdenia.family.token.Token;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestUtil {

    /**
     * Wraps a PUT in a NormalRequest with a 15000 ms timeout, passing the params string and the
     * listener on unchanged.
     */
    public static NormalRequest JSONRequestPut(Context context, String url, String params,
            Responselistener listener) {
        NormalRequest normalRequest = new NormalRequest(Request.Method.PUT, url, params,
                listener, 15000/* 超时设置 */, context);
        return normalRequest;
    }

    /**
     * Same as the PUT builder but with the DELETE method.
     */
    public static NormalRequest JSONRequestDelete(Context context, String url, String params,
            Responselistener listener) {
        NormalRequest normalRequest = new NormalRequest(Request.Method.DELETE, url, params,
                listener, 15000/* 超时设置 */, context);
        return normalRequest;
    }

    /**
     * Same as the PUT builder but with the POST method.
     */
    public static NormalRequest JSONRequestPost(Context context, String url, String params,
            Responselistener listener) {
        NormalRequest normalRequest = new NormalRequest(Request.Method.POST, url, params,
                listener, 15000/* 超时设置 */, context);
        return normalRequest;
    }

    /**
     * Builds a GET that expects a JSON array and passes the parsed JSONArray to responseHandler.
     * errorHandler receives every failure except an HTTP 401, which runs the logout steps below
     * and calls back neither handler.
     */
    public static JsonArrayRequest JSONArrayRequestGET(String url,
            final Context activity,
            final ResponseHandler responseHandler,
            final ErrorHandler errorHandler) {
    	// Created up front so the error listener can clear the stored login through it.
    	final SharePreferenceUtil spUtil = new SharePreferenceUtil(activity, "");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        responseHandler.handler(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	Log.e("jsonArrayRequestF", error.getMessage(), error);
            	// A null networkResponse means no HTTP reply came back, as with a timeout, no
            	// connection or a ParseError from parseNetworkResponse, so only real replies are
            	// checked for 401.
            	if(error.networkResponse != null){
            		if(error.networkResponse.statusCode == 401){
                		// Every stored identity field is blanked before the push and event steps,
                		// so those steps read the emptied values.
                		spUtil.setFamilyId("");
            			spUtil.setUserId("");
            			spUtil.setUserPhone("");
            			spUtil.setHeadImgUrl("");
                    	spUtil.setUserName("");
                    	spUtil.setHeight("");
                    	spUtil.setAuthenticationCode("");
                    	// The user id was cleared just above, so the push tag and alias are set
                    	// from the emptied value.
                    	new JpushUtil(activity).setTag(spUtil.getUserId());
                    	new JpushUtil(activity).setAlias(spUtil.getUserId());
                    	UIUtil.toast(activity, "当前登录失效，请您重新登录", false);
                    	// Subscribers receive the now-empty head image, user id and user name.
                    	EventBus.getDefault().post(new CommEventBus(spUtil.getHeadImgUrl(),spUtil.getUserId(),spUtil.getUserName()));
                    	final UserLoginDialog userLoginDialog = new UserLoginDialog(activity);
                    	// No target activity is set, and the dialog is flagged as opened for a
                    	// 401.
                    	userLoginDialog.setToActivity(null);
                    	userLoginDialog.setIs401(true);
                    	
                    	// new Handler() binds to the Looper of the thread running this listener,
                    	// and with Volley's default delivery that is the main thread.
                    	new Handler().postDelayed(new Runnable() {// 2秒后弹出登录框
							public void run() {
								userLoginDialog.show();
							}
						}, 2000);
                	}else{
                		errorHandler.handler(error);
                    }
            	}else{
            		errorHandler.handler(error);
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                HashMap<String, String> map1 = new HashMap<String, String>();
                Map<String, String> map = Token.generateToken(activity, url);
                header.put("Content-Type", "application/json");
                // Values are copied by key from the generated map, and a missing key gives a null
                // header value.
                header.put("token", map.get("token"));
                header.put("para", map.get("para"));
                header.put("index", map.get("index"));
                header.put("version", Util.getAppVersionName(activity));
                header.put("device", "Android");
                Log.d("volley", "headers=" + header.keySet());
                return header;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(
                    NetworkResponse response) {
                Response<JSONArray> result = null;
                try {
                    // The body is decoded as UTF-8 whatever charset the response headers declare.
                    String json = new String(response.data, "UTF-8");
                    JSONArray jsonObject = new JSONArray(json);
                    // Cache headers from the response set how long Volley may keep this entry.
                    result = Response.success(jsonObject,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (Exception je) {
                    // A JSON syntax error, or a body that is an object rather than an array,
                    // becomes a ParseError that reaches errorHandler.
                    result = Response.error(new ParseError(je));
                }
                return result;
            }
        };
        // The first attempt waits 30000 ms and one retry is allowed. After a failure Volley adds
        // timeout times the 1.0 multiplier, so the retry waits 60000 ms.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1, 1.0f));
        return jsonArrayRequest;
    }


    /**
     * Follows the array builder but hands the raw body over as a String. It sets no retry policy,
     * so Volley's default applies.
     */
    public static StringRequest StringRequestGET(String url,
            final Context activity,
            final ResponseHandler responseHandler,
            final ErrorHandler errorHandler) {
    	final SharePreferenceUtil spUtil = new SharePreferenceUtil(activity, "");
        // This StringRequest constructor issues a GET.
        StringRequest mStringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String netresponse) {
                        responseHandler.handler(netresponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	if(error.networkResponse != null){
            		// Same 401 logout sequence as JSONArrayRequestGET, and other statuses or
            		// network-level failures go to errorHandler.
            		if(error.networkResponse.statusCode == 401){
            			spUtil.setFamilyId("");
            			spUtil.setUserId("");
            			spUtil.setUserPhone("");
            			spUtil.setHeadImgUrl("");
                    	spUtil.setUserName("");
                    	spUtil.setHeight("");
                    	spUtil.setAuthenticationCode("");
                    	new JpushUtil(activity).setTag(spUtil.getUserId());
                    	new JpushUtil(activity).setAlias(spUtil.getUserId());
                    	UIUtil.toast(activity, "当前登录失效，请您重新登录", false);
                    	EventBus.getDefault().post(new CommEventBus(spUtil.getHeadImgUrl(),spUtil.getUserId(),spUtil.getUserName()));
                    	final UserLoginDialog userLoginDialog = new UserLoginDialog(activity);
                    	userLoginDialog.setToActivity(null);
                    	userLoginDialog.setIs401(true);
                    	
                    	new Handler().postDelayed(new Runnable() {// 2秒后弹出登录框
							public void run() {
								userLoginDialog.show();
							}
						}, 2000);
                	}else{
                		errorHandler.handler(error);
                    }
            	}else{
            		errorHandler.handler(error);
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                HashMap<String, String> map1 = new HashMap<String, String>();
                Map<String, String> map = Token.generateToken(activity, url);
                header.put("Content-Type", "application/json");
                header.put("token", map.get("token"));
                header.put("para", map.get("para"));
                header.put("index", map.get("index"));
                header.put("version", Util.getAppVersionName(activity));
                header.put("device", "Android");
                Log.d("volley", "headers=" + header.keySet());
                return header;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                Response<String> result = null;
                try {
                    // new String with UTF-8 replaces malformed bytes instead of throwing, so this
                    // parse almost never yields a ParseError.
                    String json = new String(response.data, "UTF-8");
                    String jsonObject = new String(json);
                    result = Response.success(jsonObject,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (Exception je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }
        };
        return mStringRequest;
    }

    /**
     * GET builder for a JSON object body. Unlike the others it adds an Accept header and writes
     * the HTTP status into the parsed object before responseHandler gets it.
     */
    public static JsonObjectRequest JSONObjectRequestGET(String Url,
                                                         final Context activity,
                                                         final ResponseHandler responseHandler,
                                                         final ErrorHandler errorHandler) {
    	final SharePreferenceUtil spUtil = new SharePreferenceUtil(activity, "");
        // The request body is null, and the raw Response.Listener passes the JSONObject to
        // responseHandler as a plain Object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Url,
                null, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                responseHandler.handler(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	if(error.networkResponse != null){
            		if(error.networkResponse.statusCode == 401){
            			spUtil.setFamilyId("");
            			spUtil.setUserId("");
            			spUtil.setUserPhone("");
            			spUtil.setHeadImgUrl("");
                    	spUtil.setUserName("");
                    	spUtil.setHeight("");
                    	spUtil.setAuthenticationCode("");
                    	new JpushUtil(activity).setTag(spUtil.getUserId());
                    	new JpushUtil(activity).setAlias(spUtil.getUserId());
                    	UIUtil.toast(activity, "当前登录失效，请您重新登录", false);
                    	EventBus.getDefault().post(new CommEventBus(spUtil.getHeadImgUrl(),spUtil.getUserId(),spUtil.getUserName()));
                    	final UserLoginDialog userLoginDialog = new UserLoginDialog(activity);
                    	userLoginDialog.setToActivity(null);
                    	userLoginDialog.setIs401(true);
                    	
                    	new Handler().postDelayed(new Runnable() {// 2秒后弹出登录框
							public void run() {
								userLoginDialog.show();
							}
						}, 2000);
                	}else{
                		errorHandler.handler(error);
                    }
            	}else{
            		errorHandler.handler(error);
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                HashMap<String, String> map1 = new HashMap<String, String>();
                Map<String, String> map = Token.generateToken(activity, Url);
                header.put("Content-Type", "application/json");
                header.put("token", map.get("token"));
                header.put("para", map.get("para"));
                header.put("index", map.get("index"));
                header.put("version", Util.getAppVersionName(activity));
                header.put("device", "Android");
                // Only this builder asks for JSON explicitly in the Accept header.
                header.put("Accept", "application/json");
                Log.d("volley", "headers=" + header.keySet());
                return header;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(
                    NetworkResponse response) {
                Response<JSONObject> result = null;
                try {
                    String json = new String(response.data, "UTF-8");
                    JSONObject jsonObject = new JSONObject(json);
                    // Volley parses only 2xx replies, so a 200 body with an ok field reaches the
                    // handler with statusCode 200 added. Any statusCode field the server sent is
                    // overwritten.
                    jsonObject.put("statusCode", response.statusCode);
                    result = Response.success(jsonObject,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (Exception je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }

        };

        // The first attempt waits 15000 ms, and with the 1.0 backoff the single retry waits 30000
        // ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000/* 超时设置，单位毫秒 */, 1, 1.0f));
        return jsonObjectRequest;
    }

    /**
     * 从一个网路图片路径中获取图片的输入流
     *
     * @param path 图片URL
     * @return 图片的输入流
     */
    public static InputStream getImgFromInternet(String path) {
        try {

            // Opens a new connection on each call. A malformed path, a timeout or an I/O failure
            // is caught and gives null.
            URL url = new URL(path);
            //建立http链接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置传输协议为GET
            conn.setRequestMethod("GET");
            //设置连接超时的时间为5秒
            conn.setConnectTimeout(5000);
            // 设置读取超时时间为5秒
            conn.setReadTimeout(5 * 1000);
            //连接到指定地址
            conn.connect();
            // Only an exact 200 returns the stream, which the caller then owns and must close. Any
            // other status falls through to null.
            if (conn.getResponseCode() == 200) {
                //获取返回的响应实体对象
                return conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param input 文件输入流
     */
    public static void saveFileInCache(InputStream input, String filePath) {
        // FileOutputStream truncates an existing file, so its old contents are replaced by the
        // copied bytes.
        File file = new File(filePath);
        OutputStream out = null;
        try {
            //文件不存在时新建
            if (!file.exists()) {
                // createNewFile throws if the parent directory is missing, and the catch below
                // swallows that so nothing is written.
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buff = new byte[1024];
            int len;
            while ((len = input.read(buff)) != -1) {//读入后写出（拷贝过程）
                out.write(buff, 0, len);
            }
        } catch (Exception ex) {

            // Failures are only printed, so a partly written file can remain and the caller gets
            // no signal.
            ex.printStackTrace();
        } finally {
            // Only the output stream is closed here, and input stays open for the caller to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
