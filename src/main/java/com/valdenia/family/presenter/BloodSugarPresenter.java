/*
 * Syncs blood-sugar readings with the server and prepares them for a chart. requestBloodSugar
 * posts readings and, on a parsed reply, records the server's last update date through the
 * Contrlloer. getBloodSugar fetches readings newer than a date, converts each JSON map into a
 * BloodSugarsBean, and hands them to BloodSugarsContrlloer before signalling the caller. preData
 * and getlabels then build index-aligned chart values and labels from those beans.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.bean.BloodSugarsBean;
import com.valdenia.family.controller.BloodSugarsContrlloer;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.enums.BloodSugarEunm;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BloodSugarPresenter {
    /**
     * Failure reports onDataPushed(false). onDataPushed(true) is reported only when the reply
     * parses to a non-null map, and only after the update date has been stored.
     */
    public static void requestBloodSugar(final Context context, final Contrlloer controller, final String userid, String url, List<Map<String,Object>> list, final BloodSugar bloodSugar){
        String params=DataUtil.objectToJSON(list);
        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bloodSugar.onDataPushed(false);
            }

            @Override
            public void onResponse(Object respBean) {
                Map map=DataUtil.jsonToObject(respBean.toString());
                if(map!=null){
                    // store the server's last update date for the blood sugar chart
                    String update_date=(String)map.get("lastUpdateDate");
                    controller.updateStatusByType(ChartTypeEnum.BLOOD_SUGAR.getIndex(),userid,update_date);
                    bloodSugar.onDataPushed(true);
                }

            }
        };
        VolleyUtil.initialize(context).add(RequestUtil.JSONRequestPost(context,url,params,responselistener));
    }
    /**
     * The URL is url + userid + "/" + update_date. Beans are passed to addBloodSugars before
     * onDataPulled(true), so the caller can read stored data as soon as it is signalled.
     */
    public static void getBloodSugar(final Context context, final Contrlloer controller, final BloodSugarsContrlloer bloodSugarsContrlloer, final String userid, String url, String update_date, final BloodSugar bloodSugar){
        RequestQueue reQueue = VolleyUtil.initialize(context);
        com.valdenia.family.util.request.ErrorHandler errorHandler=new com.valdenia.family.util.request.ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                bloodSugar.onDataPulled(false);
            }
        };
        ResponseHandler responseHandler=new ResponseHandler() {
            @Override
            public void handler(Object respBean) {

                List<Map<String,Object>> respList=new ArrayList<Map<String , Object>>();
                respList=DataUtil.jsonToObject(respBean.toString(),List.class);
                List<BloodSugarsBean> list=new ArrayList<>();
                for(Map<String,Object> item:respList){
                    BloodSugarsBean bloodSugarBean=new BloodSugarsBean();
                    // Appending to an empty string turns a numeric id into text; a missing id
                    // becomes the text "null".
                    bloodSugarBean.setUser_id(item.get("userId")+"");
                    bloodSugarBean.setCreate_date((String) item.get("createDate"));
                    // Every fetched reading is marked with status 1.
                    bloodSugarBean.setStatus(1);
                    bloodSugarBean.setUpdate_date((String)item.get("updateDate"));
                    // The condition code is parsed as an int and mapped through
                    // BloodSugarEunm.getValue; when no code is present, the condition is an empty
                    // string.
                    bloodSugarBean.setCondition(Util.isNotNull(item.get("conditions"))?BloodSugarEunm.getValue(Integer.parseInt(String.valueOf( item.get("conditions")))):"");
                    // A missing value becomes "0.0", so preData can parse every fetched reading.
                    bloodSugarBean.setValue(Util.isNull(item.get("bloodSugarsValue"))?"0.0":(item.get("bloodSugarsValue"))+"");
                    list.add(bloodSugarBean);
                }
                bloodSugarsContrlloer.addBloodSugars(list);
                bloodSugar.onDataPulled(true);
            }
        };
        reQueue.add(new RequestUtil().JSONArrayRequestGET(url+userid+"/"+update_date,context,responseHandler,errorHandler));

    }
    public interface BloodSugar{
        void onDataPulled(boolean status);
        void onDataPushed(boolean status);
    }
    /**
     * Parses each bean's value into a float. An empty list returns null, not an empty array.
     */
    public static float[] preData(List<BloodSugarsBean> list){
        float[] datas=null;
        if(list.size()!=0){
            datas=new float[list.size()];
            for(int i=0;i<list.size();i++){
                float data=Float.parseFloat(list.get(i).getValue());
                datas[i]=data;
            }
        }
        return datas;
    }
    /**
     * Returns one create-date label per bean, in the same order as preData, so labels and values
     * line up by index.
     */
    public static List<String> getlabels(List<BloodSugarsBean> list){
        List<String> labels=new ArrayList<>();
        for(BloodSugarsBean item:list){
            labels.add(item.getCreate_date());
        }
        return labels;
    }
}
