package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.bean.DrugAddBean;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

public class DrugAddPresenter {
    Context context;
    private final int DrugaddYES_TAG = 0;

    public interface OnDrugAdd{
        void ondrugaddRequest(int TAG,boolean isSucceed, String data);
    }

    public DrugAddPresenter(Context context){
        this.context=context;
    }
    public void getdrugaddYESRequest(String url, final OnDrugAdd onDrugAdd, String params){
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDrugAdd.ondrugaddRequest(DrugaddYES_TAG, false, null);
            }

            @Override
            public void onResponse(Object respBean) {
                DrugAddBean bean = new DrugAddBean();
                onDrugAdd.ondrugaddRequest(DrugaddYES_TAG, true, respBean.toString());
            }
        };
        RequestQueue queue = VolleyUtil.initialize(context);
        new RequestUtil();
        queue.add(RequestUtil.JSONRequestPost(context, url, params, responselistener));
    }

    private final int DrugDeletePhoto_TAG = 1;


    public void getdeletephotoRequest(String url, final OnDrugAdd onDrugAdd, String params, final String imgKey){
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDrugAdd.ondrugaddRequest(DrugDeletePhoto_TAG, false, null);
            }

            @Override
            public void onResponse(Object respBean) {
                onDrugAdd.ondrugaddRequest(DrugDeletePhoto_TAG, true, imgKey);
            }
        };
        RequestQueue queue = VolleyUtil.initialize(context);
        new RequestUtil();
        queue.add(RequestUtil.JSONRequestPost(context, url, params, responselistener));
    }

    private final int DrugModifyData_TAG = 2;

    public void getdrugmodifyRequest(String url,final OnDrugAdd onDrugAdd, String params){
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDrugAdd.ondrugaddRequest(DrugModifyData_TAG, false, null);
            }

            @Override
            public void onResponse(Object respBean) {
                onDrugAdd.ondrugaddRequest(DrugModifyData_TAG, true, respBean.toString());
            }
        };
        RequestQueue queue = VolleyUtil.initialize(context);
        new RequestUtil();
        queue.add(RequestUtil.JSONRequestPut(context, url, params, responselistener));
    };
    private final int ReturnPhotoData_TAG = 3;



}
