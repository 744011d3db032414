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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HospitalAndDoctorPresenter {

    public Context context;

    public interface HospitalAndDoctorCallBack {
        void getAppointment(boolean isSuccess, AppointmentBean appointmentBean);

        void createHospitalAndDoctorFinish(boolean isSuccess, AppointmentBean appointmentBean);
    }

    public HospitalAndDoctorPresenter(Context context) {
        this.context = context;
    }

    public void saveDoctor(final HospitalAndDoctorCallBack hospitalAndDoctorCallBack, String saveDoctorUrl, int appiontId, int idDoctors) {

        Map<String, Object> map = new HashMap<>();
        map.put("idAppointment", appiontId);
        map.put("idDoctors", idDoctors);
        JSONObject params = new JSONObject(map);
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hospitalAndDoctorCallBack.getAppointment(false, null);
            }

            @Override
            public void onResponse(Object o) {
                AppointmentBean appointmentBean = new Gson().fromJson(o.toString(), new TypeToken<AppointmentBean>() {
                }.getType());
                hospitalAndDoctorCallBack.getAppointment(true, appointmentBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONRequestPut(context, saveDoctorUrl, params.toString(), responselistener));

    }

    public void createHospitalAndDoctor(final HospitalAndDoctorCallBack callBacks, String url, VisitMangeBean visitMangeBean) {
        String params = DataUtil.objectToJSON(visitMangeBean);
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBacks.createHospitalAndDoctorFinish(false, null);

            }

            @Override
            public void onResponse(Object o) {
                AppointmentBean appointmentBean = new Gson().fromJson(o.toString(), new TypeToken<AppointmentBean>() {
                }.getType());
                callBacks.createHospitalAndDoctorFinish(true, appointmentBean);

            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONRequestPost(context, url, params, responselistener));

    }

    public void getAppoint(final HospitalAndDoctorCallBack callBacks, String url, int appointmentId) {
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                callBacks.getAppointment(false, null);
            }
        };
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                Gson gson = new Gson();
                AppointmentBean appointmentBean = gson.fromJson(respBean.toString(), new TypeToken<AppointmentBean>() {
                }.getType());
                callBacks.getAppointment(true, appointmentBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONObjectRequestGET(url + appointmentId, context, responseHandler, errorHandler));
    }
}
