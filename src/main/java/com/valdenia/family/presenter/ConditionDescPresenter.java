package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.bean.ConditionDescBean;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

public class ConditionDescPresenter {
    Context context;

    public interface CallBack {
        void onConditionDataPulled(String requestName, boolean success, Object data);
    }

    public ConditionDescPresenter(Context context) {
        this.context = context;
    }

    public Gson gson = new Gson();


    public void getConditiondesc (final CallBack callBacks, String url, int idAppointment){
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                callBacks.onConditionDataPulled("getConditiondescRequest",false,null);

            }
        };
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                ConditionDescBean bean = new ConditionDescBean();
                if(Util.isNotNull(respBean)) {
                    bean = gson.fromJson(respBean.toString(), new TypeToken<ConditionDescBean>() {
                    }.getType());

                }
                callBacks.onConditionDataPulled("getConditiondescRequest",true,bean);

            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONObjectRequestGET(url + idAppointment,context, responseHandler, errorHandler));

    }

    public void createConditiondesc (final CallBack callBacks,String url,String params ){
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBacks.onConditionDataPulled("createConditiondescRequest",false,null);

            }

            @Override
            public void onResponse(Object o) {
                callBacks.onConditionDataPulled("createConditiondescRequest",true,o);

            }
        };
        RequestQueue requestQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        requestQueue.add(RequestUtil.JSONRequestPost(context,url,params,responselistener));

    }

    public void updateConditiondesc(final CallBack callBacks, String url, String params) {
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBacks.onConditionDataPulled("updateConditiondescRequest", false, null);

            }

            @Override
            public void onResponse(Object o) {
                callBacks.onConditionDataPulled("updateConditiondescRequest", true, o);

            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONRequestPut(context, url, params, responselistener));


    }


    public void deleteConditiondescImg(final CallBack callBacks, String url, int idDiseaseDescImg, final int position) {

        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBacks.onConditionDataPulled("deleteConditiondescImgRequest", false, position);

            }

            @Override
            public void onResponse(Object o) {
                callBacks.onConditionDataPulled("deleteConditiondescImgRequest", true, position);

            }
        };
        RequestQueue requestQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        requestQueue.add(RequestUtil.JSONRequestDelete(context, url + idDiseaseDescImg, null, responselistener));

    }
}
