/*
 * Synchronises mood entries with the server and shapes stored entries for a chart. requestMood
 * posts MoodBean entries serialised by DataUtil.objectToJSON. On success it passes the server's
 * lastUpdateDate to the shared controller under the mood chart type. getMood fetches entries for a
 * user and update date and stores them through MoodContrlloer as ChartBean rows. preData and
 * getlabels turn one ChartBean list into matching value and date-label sequences, index for index.
 * All methods are static and keep no state between calls.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.MoodBean;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.controller.MoodContrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoodPresenter {
    /**
     * Push results arrive through onDataPushed and pull results through onDataPulled; false means
     * the request failed.
     */
    public interface Mood{

        void onDataPushed(boolean success);

        void onDataPulled(boolean success);
    }
    public static void requestMood(Context context, final Contrlloer contrlloer, MoodContrlloer moodContrlloer, final String userId,String url, List<MoodBean> beans,  final Mood mood){
        String params= DataUtil.objectToJSON(beans);
        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mood.onDataPushed(false);
            }

            @Override
            public void onResponse(Object respBean) {
                // The reply is read as a string map, and its lastUpdateDate becomes the update
                // date for this user's mood-type records.
                Map<String,String> map=DataUtil.jsonToObject(respBean.toString());
                if (map!=null) {
                    String update_date = map.get("lastUpdateDate");
                    contrlloer.updateStatusByType(ChartTypeEnum.MOOD.getIndex(), userId, update_date);
                }
                // Success is reported even when the reply could not be read as a map and no status
                // update was made.
                mood.onDataPushed(true);
            }
        };
        RequestQueue queue=VolleyUtil.initialize(context);
        queue.add(RequestUtil.JSONRequestPost(context,url,params,responselistener));


    }
    public static void getMood(Context context, final Contrlloer contrlloer, final MoodContrlloer moodContrlloer, String userId, String url, String update_date, final Mood mood){
        RequestQueue reQueue= VolleyUtil.initialize(context);
        ErrorHandler errorHandler=new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                mood.onDataPulled(false);
            }
        };
        ResponseHandler responseHandler=new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                List<ChartBean> list=new ArrayList<>();
                // Each array entry becomes a ChartBean with status 1. userId is stored as text,
                // and the two dates are cast to strings.
                List<Map<String,Object>> respList=DataUtil.jsonToObject(respBean.toString(),List.class);
                for (Map<String,Object> map:respList){
                    ChartBean bean=new ChartBean();
                    bean.setUser_id(map.get("userId")+"");
                    bean.setCreate_date((String) map.get("createDate"));
                    bean.setStatus(1);
                    bean.setUpdate_date((String) map.get("updateDate"));
                    // mood is parsed to an int and back to text, so "07" is stored as "7". A
                    // missing mood becomes the text null, and parseInt throws.
                    bean.setData(Integer.parseInt(map.get("mood")+"")+"");
                    list.add(bean);
                }
                // All pulled rows are saved in one call before onDataPulled(true) is called.
                moodContrlloer.addMood(list);
                mood.onDataPulled(true);
            }
        };
        RequestUtil requestUtil=new RequestUtil();
        // The path is url, then userId, a slash and update_date. For example, userId 42 and date D
        // append 42/D.
        reQueue.add(requestUtil.JSONArrayRequestGET(url+userId+"/"+update_date,context,responseHandler,errorHandler));
    }
    /**
     * Returns null, not an empty array, when the list is empty. Otherwise each entry's data text
     * is parsed, so "3" and "5" give {3.0, 5.0}. A non-numeric value throws NumberFormatException.
     */
    public static float[] preData(List<ChartBean> list) {
        float[] datas = null;
        if (list.size() != 0) {
            datas = new float[list.size()];
            for (int i = 0; i < list.size(); i++) {
                datas[i] = Float.parseFloat(list.get(i).getData());
            }
        }
        return datas;
    }
    /**
     * Labels are the create dates in list order, so label i matches preData value i. An empty list
     * gives an empty label list.
     */
    public static List<String> getlabels(List<ChartBean> list) {
        List<String> labels = new ArrayList<>();
        for (ChartBean bean : list) {
            labels.add(bean.getCreate_date());
        }
        return labels;
    }
}
