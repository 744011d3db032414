/*
 * Wraps three message requests (fetch, delete one, clear all) and reports every outcome through
 * the single CallBack.onDataPulled. Each result is tagged with an action name so one listener can
 * tell the replies apart. Replies are never parsed here. A fetch hands back the raw response
 * object, a delete hands back the position it was given, and clearing hands back null.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

public class MessagePresenter{
    /**
     * action is one of getMessage, deleteMessage or clearAllMessage, and success is false on any
     * request error.
     */
    public interface CallBack{
        public void onDataPulled(String action,boolean success,Object data);
    }
    Context context;
    Gson gson=new Gson();

    public MessagePresenter(Context context) {
        this.context=context;
    }
    public void getMessage(String url,final CallBack callBack) {
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                // The raw reply is passed on as received, leaving its reading to the caller.
                callBack.onDataPulled("getMessage",true,respBean);

            }
        };
        ErrorHandler errorHandler=new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                callBack.onDataPulled("getMessage",false,null);
            }
        };
        RequestQueue queue = VolleyUtil.initialize(context);
        RequestUtil requestUtil = new RequestUtil();
        // url is used exactly as given, and the reply is expected to be a JSON array.
        queue.add(requestUtil.JSONArrayRequestGET(url, context, responseHandler, errorHandler));
    }
    /**
     * position is never sent to the server. It is only echoed back in both outcomes so the caller
     * knows which list item the result belongs to.
     */
    public void deleteMessage(String url, final int position, final CallBack callBack) {
        final Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBack.onDataPulled("deleteMessage",false,position);
            }

            @Override
            public void onResponse(Object o) {
                callBack.onDataPulled("deleteMessage",true,position);
            }
        };
        RequestQueue queue = VolleyUtil.initialize(context);
        RequestUtil requestUtil = new RequestUtil();
        queue.add(requestUtil.JSONRequestDelete(context, url, null, responselistener));
    }
    public void clearAllMessage(String url,final CallBack callBack){
        final Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBack.onDataPulled("clearAllMessage",false,null);
            }

            @Override
            public void onResponse(Object o) {
                callBack.onDataPulled("clearAllMessage",true,null);
            }
        };
        RequestQueue queue = VolleyUtil.initialize(context);
        RequestUtil requestUtil = new RequestUtil();
        // Same bodiless DELETE as deleteMessage, but both outcomes carry null as data.
        queue.add(requestUtil.JSONRequestDelete(context, url, null, responselistener));
    }
}
