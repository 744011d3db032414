package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.bean.DoctoradviceBean;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

public class DoctorSayPresenter {
    Context context;

    public interface CallBack {
        void onDoctorSayDataPulled(String requestName, boolean success, Object data);
    }

    private Gson gson = new Gson();

    public DoctorSayPresenter(Context context) {
        this.context = context;
    }


    public void getDoctorSay(final CallBack callBacks, String url, int idAppointment) {
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                callBacks.onDoctorSayDataPulled("getDoctorRequest", false, null);

            }
        };
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                DoctoradviceBean bean = new DoctoradviceBean();
                if (Util.isNotNull(respBean)) {
                    bean = gson.fromJson(respBean.toString(), new TypeToken<DoctoradviceBean>() {
                    }.getType());

                }
                callBacks.onDoctorSayDataPulled("getDoctorRequest", true, bean);

            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONObjectRequestGET(url + idAppointment, context, responseHandler, errorHandler));

    }

    public void createDoctorSay(final CallBack callBacks, String url, String params) {
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBacks.onDoctorSayDataPulled("createDoctorRequest", false, null);

            }

            @Override
            public void onResponse(Object o) {
                callBacks.onDoctorSayDataPulled("createDoctorRequest", true, o);

            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONRequestPost(context, url, params, responselistener));


    }

    public void updateDoctorSay(final CallBack callBacks, String url, String params) {
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBacks.onDoctorSayDataPulled("updateDoctorRequest", false, null);

            }

            @Override
            public void onResponse(Object o) {
                callBacks.onDoctorSayDataPulled("updateDoctorRequest", true, o);

            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONRequestPut(context, url, params, responselistener));

    }

    public void deleteDoctorSayImg(final CallBack callBacks, String url, int idDoctorSayImg, final int position) {

        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBacks.onDoctorSayDataPulled("deleteDoctorSayImgRequest", false, position);

            }

            @Override
            public void onResponse(Object o) {
                callBacks.onDoctorSayDataPulled("deleteDoctorSayImgRequest", true, position);

            }
        };
        RequestQueue requestQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        requestQueue.add(RequestUtil.JSONRequestDelete(context, url + idDoctorSayImg, null, responselistener));
    }
}
