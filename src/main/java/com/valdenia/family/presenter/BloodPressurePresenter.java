/*
 * Static helpers for blood-pressure data: one posts a list of readings as JSON, one fetches
 * readings for a user after a given update date, and three turn a list of beans into chart inputs.
 * The value arrays and the label list are built in the same order, so index i in each refers to
 * the same reading.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.valdenia.family.bean.BloodPerssureBean;
import com.valdenia.family.bean.BloodPerssureBeans;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

public class BloodPressurePresenter {
    public static void requestBloodPerssure(Context context, String url, List<BloodPerssureBeans> list, Responselistener responselistener){
        String params= DataUtil.objectToJSON(list);
        VolleyUtil.initialize(context).add(RequestUtil.JSONRequestPost(context,url,params,responselistener));
    }
    public static void getBloodPerssure(Context context, String baseURL, String user_id, String update_date, ResponseHandler handler, ErrorHandler errorHandler){
        // The URL is base + user id + "/" + date, so base "b/" with user "7" and date "D" gives
        // "b/7/D".
        String Url=baseURL+user_id+"/"+update_date;
        VolleyUtil.initialize(context).add(RequestUtil.JSONArrayRequestGET(Url,context,handler,errorHandler));
    }
    /**
     * Returns the high-pressure values as floats. An empty list gives null rather than an empty
     * array, so callers must check for null. A non-numeric value throws NumberFormatException.
     */
    public static float[] preData(List<BloodPerssureBean> list){
        float[] datas=null;
        if(list.size()!=0){
            datas=new float[list.size()];
            for(int i=0;i<list.size();i++){
                float data=Float.parseFloat(list.get(i).getHighPressure());
                datas[i]=data;
            }
        }
        return datas;
    }
    /**
     * Same as preData but reads the low-pressure values.
     */
    public static float[] preData1(List<BloodPerssureBean> list){
        float[] datas=null;
        if(list.size()!=0){
            datas=new float[list.size()];
            for(int i=0;i<list.size();i++){
                float data=Float.parseFloat(list.get(i).getLowPressure());
                datas[i]=data;
            }
        }
        return datas;
    }
    /**
     * Returns one create-date label per bean, and an empty list for empty input.
     */
    public static List<String> getlabels(List<BloodPerssureBean> list){
        List<String> labels=new ArrayList<>();
        for(BloodPerssureBean item:list){
            labels.add(item.getCreate_date());
        }
        return labels;
    }
}
