/*
 * Wraps the app's appointment, report and medical-history server calls in Volley requests, and
 * returns each result through small callback interfaces. Each method builds its own listener or
 * handler pair, gets the shared queue from VolleyUtil.initialize, and adds one request to it.
 * Where a body is returned, Gson turns the JSON text into a bean before the caller is told. Most
 * outcomes reach the caller as a tag string, a success flag and an optional payload, so one
 * callback object can serve several requests. The one LoadingDialog is the only shared state, and
 * only the report and share-URL calls show it.
 */
package com.valdenia.family.presenter;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.AppointmentDetail;
import com.valdenia.family.bean.AppointmentDetailBean;
import com.valdenia.family.bean.DrugAddBean;
import com.valdenia.family.bean.UrlInfo;
import com.valdenia.family.bean.UserMapPastBean;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppointPresenter {
    /**
     * Used to build every request queue and request, and to show the toasts on failure.
     */
    Context context ;
    /**
     * Created once per presenter, so getShareURL and getReport share it; if both run at once,
     * whichever finishes first dismisses it for both.
     */
    LoadingDialog loadingDialog;
    /**
     * The tags are passed back as the classify argument so a caller can tell which request
     * finished; a caller that compares against them needs this presenter instance, since they are
     * instance fields.
     */
    public final String getAppoint_TAG="getAppointRequest";
    public final String createAppoint_TAG="createAppointRequest";
    public final String updateAppointTime_TAG="updateAppointTimeRequest";
    public final String getMedicalHistory_TAG="getMedicalHistoryRequest";
    public final String deleteMedical_TAG="deleteMedicalRequest";
    public final String getRelateHistory_TAG="getRelateHistoryRequest";
    public String getAppointmentDetails_TAG="getAppointmentDetailsRequest";
    public final String saveAppointmentDetails_TAG="saveAppointmentDetailsRequest";
    public final String editAppointmentDetails_TAG="editAppointmentDetailsRequest";
    public final String saveRalteMedical_TAG="saveRalteMedicalRequest";
    public final String saveDrugMedical_TAG="saveDrugMedicalRequest";
    public final String updateAppointType_TAG="updateAppointTypeRequest";

    /**
     * The dialog is built here from the given context, so the presenter must be made with a
     * context that can host a dialog if getShareURL or getReport will be called.
     */
    public AppointPresenter(Context context) {
        this.context=context;
        loadingDialog=new LoadingDialog(context);
    }
    /**
     * Sends relatehistory unchanged as a PUT body. Success passes the raw response object to the
     * callback without parsing it; failure passes null. Both report under saveRalteMedical_TAG.
     */
    public void updateRelateMedical( String url,String relatehistory, final CallBack callBack){
        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onDataPulled(saveRalteMedical_TAG,false,null);
            }

            @Override
            public void onResponse(Object respBean) {
                callBack.onDataPulled(saveRalteMedical_TAG,true, (Object) respBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPut(context,url,relatehistory,responselistener));
    }
    /**
     * Works the same way as updateRelateMedical but reports under saveDrugMedical_TAG, so a caller
     * sharing one CallBack can tell the two PUTs apart.
     */
    public void updateDrugMedical(String url,String relatehistory,final CallBack callBack){
        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onDataPulled(saveDrugMedical_TAG,false,null);
            }

            @Override
            public void onResponse(Object respBean) {
                callBack.onDataPulled(saveDrugMedical_TAG,true, (Object) respBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPut(context,url,relatehistory,responselistener));
    }

    /**
     * Shows the loading dialog, then GETs a JSON object and parses it into UrlInfo for
     * ReportCallBack.getShareURL. On failure it also shows a short toast and passes false with
     * null.
     */
    public void getShareURL(final ReportCallBack reportCallBack, String report_shareURL_url) {
        loadingDialog.show();
        ErrorHandler errorHandler=new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                UIUtil.toast(context,"网络异常，请稍后重试",false);
                reportCallBack.getShareURL(false,null);
                // The isShowing guard keeps the dismiss from acting on a dialog that is already
                // closed, for example one closed by a getReport that finished first.
                if (loadingDialog.isShowing())loadingDialog.dismiss();
            }
        };
        ResponseHandler responseHandler=new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                Gson gson=new Gson();
                UrlInfo urlInfo=gson.fromJson(respBean.toString(),new TypeToken<UrlInfo>(){}.getType());
                reportCallBack.getShareURL(true,urlInfo);
                if (loadingDialog.isShowing())loadingDialog.dismiss();
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONObjectRequestGET(report_shareURL_url,context,responseHandler,errorHandler));
    }

    /**
     * Same flow as getShareURL, but the body is parsed as AppointmentDetail and delivered through
     * onDataPulled; failure shows no toast.
     */
    public void getReport(final ReportCallBack reportCallBack, String report_url) {
        loadingDialog.show();
        ErrorHandler errorHandler=new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                reportCallBack.onDataPulled(false,null);
                if (loadingDialog.isShowing())loadingDialog.dismiss();
            }
        };
        ResponseHandler responseHandler=new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                Gson gson=new Gson();
                AppointmentDetail appointmentDetail=gson.fromJson(respBean.toString(),new TypeToken<AppointmentDetail>(){}.getType());
                reportCallBack.onDataPulled(true,appointmentDetail);
                if (loadingDialog.isShowing())loadingDialog.dismiss();
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONObjectRequestGET(report_url,context,responseHandler,errorHandler));
    }

    /**
     * POSTs a JSON object with the keys userId and appointmentDate. The reply is parsed into an
     * AppointmentBean and handed to the callback under createAppoint_TAG.
     */
    public void createAppoint(final AppointTimeeCallBack callBacks, String appoint_put_url, String user_id, String starttime) {
        Map map=new HashMap();
        map.put("userId",user_id);
        map.put("appointmentDate",starttime);
        // JSONObject copies the HashMap entries, so the key order in the body is not fixed. The
        // server must read the fields by name.
        JSONObject params = new JSONObject(map);
        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callBacks.onDataPulled(createAppoint_TAG,false,null);
            }

            @Override
            public void onResponse(Object respBean) {
                AppointmentBean appointmentBean=new AppointmentBean();
                Gson gson=new Gson();
                appointmentBean=gson.fromJson(respBean.toString(),new TypeToken<AppointmentBean>(){}.getType());
                callBacks.onDataPulled(createAppoint_TAG,true,appointmentBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPost(context,appoint_put_url,params.toString(),responselistener));
    }

    /**
     * PUTs idAppointment and appointmentStatus. On success it calls onUpdateAppiontStatus with the
     * status it sent, not with anything read from the response.
     */
    public void changeAppiontStatus(final AppointCallBack appointCallBack, String appoint_put_url,  final int idAppointment, final int apptiont_status) {
        Map map=new HashMap();
        map.put("idAppointment",idAppointment);
        map.put("appointmentStatus",apptiont_status);
        JSONObject params = new JSONObject(map);
        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On this failure path only a long toast appears. The callback is not called, so
                // the caller's state stays as it was.
                Toast.makeText(context,"网络异常请稍后重试",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Object respBean) {
                appointCallBack.onUpdateAppiontStatus(apptiont_status);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPut(context,appoint_put_url,params.toString(),responselistener));
    }

    /**
     * PUTs idAppointment with treatmentType, and reports through onDataPulled under
     * updateAppointType_TAG instead of a dedicated method.
     */
    public void changeAppiontType(final AppointCallBack appointCallBack, String appoint_put_url, final int idAppointment,final  int apptiont_type) {
        Map map=new HashMap();
        map.put("idAppointment",idAppointment);
        map.put("treatmentType",apptiont_type);
        JSONObject params = new JSONObject(map);
        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                appointCallBack.onDataPulled(updateAppointType_TAG,false,null);
            }

            @Override
            public void onResponse(Object respBean) {
                // The payload is the requested type, boxed to Integer. It is not taken from the
                // server response.
                appointCallBack.onDataPulled(updateAppointType_TAG,true,apptiont_type);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPut(context,appoint_put_url,params.toString(),responselistener));
    }

    /**
     * PUTs a new appointmentDate for idAppointment. The response is parsed as an AppointmentBean
     * and reported under updateAppointTime_TAG.
     */
    public void updateAppointTime(final AppointTimeeCallBack callBacks, String appoint_put_url, int idAppointment, String starttime) {
        Map map=new HashMap();
        map.put("idAppointment",idAppointment);
        // Every slash in the time string becomes a hyphen, so "x/y/z" is sent as "x-y-z"; a string
        // with no slashes is sent as is.
        map.put("appointmentDate",starttime.replace("/","-"));
        JSONObject params = new JSONObject(map);
        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callBacks.onDataPulled(updateAppointTime_TAG,false,null);
            }

            @Override
            public void onResponse(Object respBean) {
                AppointmentBean appointmentBean=new AppointmentBean();
                Gson gson=new Gson();
                appointmentBean=gson.fromJson(respBean.toString(),new TypeToken<AppointmentBean>(){}.getType());
                callBacks.onDataPulled(updateAppointTime_TAG,true,appointmentBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPut(context,appoint_put_url,params.toString(),responselistener));
    }

    /**
     * GETs one JSON object and parses it into an AppointmentBean, reported under getAppoint_TAG.
     * Failure passes false with null.
     */
    public void getAppoint(final AppointCallBack callBacks, String appoint_get_url, int user_id) {
        ErrorHandler errorHandler=new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                callBacks.onDataPulled(getAppoint_TAG,false,null);
            }
        };
        ResponseHandler responseHandler=new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                AppointmentBean appointmentBean=new AppointmentBean();
                Gson gson=new Gson();
                appointmentBean=gson.fromJson(respBean.toString(),new TypeToken<AppointmentBean>(){}.getType());
                callBacks.onDataPulled(getAppoint_TAG,true,appointmentBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        // The user id is appended straight after the base URL with no separator. A base ending in
        // "/" with id 42 gives ".../42", so the base must carry its own trailing slash.
        reQueue.add(new RequestUtil().JSONObjectRequestGET(appoint_get_url+user_id,context,responseHandler,errorHandler));
    }

    /**
     * Same pattern as getAppoint, but the body is parsed into an AppointmentDetailBean and
     * reported under getAppointmentDetails_TAG.
     */
    public void getAppointmentDetails(final CallBack callBacks, String getAppointmentDetails_url, int user_id) {
        ErrorHandler errorHandler=new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                callBacks.onDataPulled(getAppointmentDetails_TAG,false,null);
            }
        };
        ResponseHandler responseHandler=new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                AppointmentDetailBean appointmentDetailBean=new AppointmentDetailBean();
                Gson gson=new Gson();
                appointmentDetailBean=gson.fromJson(respBean.toString(),new TypeToken<AppointmentDetailBean>(){}.getType());
                callBacks.onDataPulled(getAppointmentDetails_TAG,true,appointmentDetailBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONObjectRequestGET(getAppointmentDetails_url+user_id,context,responseHandler,errorHandler));
    }
    /**
     * params must already be JSON text; calling toString on a String returns it unchanged. The raw
     * response object goes to the callback under saveAppointmentDetails_TAG.
     */
    public void saveAppointmentDetails(final CallBack callBacks, String appoint_post_url,String params) {

        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callBacks.onDataPulled(saveAppointmentDetails_TAG,false,null);
            }

            @Override
            public void onResponse(Object respBean) {
                callBacks.onDataPulled(saveAppointmentDetails_TAG,true, (Object) respBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPost(context,appoint_post_url,params.toString(),responselistener));
    }
    /**
     * The PUT counterpart of saveAppointmentDetails, reported under editAppointmentDetails_TAG.
     */
    public void editAppointmentDetails(final CallBack callBacks, String appoint_put_url,String params) {
        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callBacks.onDataPulled(editAppointmentDetails_TAG,false,null);
            }

            @Override
            public void onResponse(Object respBean) {
                callBacks.onDataPulled(editAppointmentDetails_TAG,true, (Object) respBean);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestPut(context,appoint_put_url,params.toString(),responselistener));
    }

    /**
     * Requests a JSON array, not an object, and parses it into a list of DrugAddBean. It reports
     * under getMedicalHistory_TAG, not a drug-specific tag.
     */
    public void getDrugHistory(final CallBack callBacks, String getDrugHistory_url, int user_id) {
        ErrorHandler errorHandler=new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                callBacks.onDataPulled(getMedicalHistory_TAG,false,null);
            }
        };
        ResponseHandler responseHandler=new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                List<DrugAddBean> drugAddBeans=new ArrayList<DrugAddBean>();
                Gson gson=new Gson();
                // The TypeToken carries the generic ArrayList<DrugAddBean> type, so Gson builds
                // DrugAddBean elements rather than generic maps.
                drugAddBeans=gson.fromJson(respBean.toString(),new TypeToken<ArrayList<DrugAddBean>>(){}.getType());
                callBacks.onDataPulled(getMedicalHistory_TAG,true,drugAddBeans);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONArrayRequestGET(getDrugHistory_url+user_id,context,responseHandler,errorHandler));
    }

    /**
     * Sends a DELETE with no body to the URL plus "/" and the record id; "del" with id 5 gives
     * "del/5".
     */
    public void deleteDrug(final CallBack callBacks, String deletedrug_url, int  idDrugHistory,final int position) {

        Responselistener responselistener=new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callBacks.onDataPulled(deleteMedical_TAG,false,null);
            }

            @Override
            public void onResponse(Object respBean) {
                // On success the caller's list position is echoed back instead of server data, so
                // the caller can remove that row without searching for it.
                callBacks.onDataPulled(deleteMedical_TAG,true, (Object) position);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONRequestDelete(context,deletedrug_url+"/"+idDrugHistory,null,responselistener));
    }

    /**
     * Like getDrugHistory, but the array is parsed into UserMapPastBean items and reported under
     * getRelateHistory_TAG.
     */
    public void getDisease(final CallBack callBacks, String getMedicalHistory_url, int user_id) {
        ErrorHandler errorHandler=new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                callBacks.onDataPulled(getRelateHistory_TAG,false,null);
            }
        };
        ResponseHandler responseHandler=new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                List<UserMapPastBean> userMapPastBeans=new ArrayList<UserMapPastBean>();
                Gson gson=new Gson();
                userMapPastBeans=gson.fromJson(respBean.toString(),new TypeToken<ArrayList<UserMapPastBean>>(){}.getType());
                callBacks.onDataPulled(getRelateHistory_TAG,true,userMapPastBeans);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        reQueue.add(new RequestUtil().JSONArrayRequestGET(getMedicalHistory_url+user_id,context,responseHandler,errorHandler));
    }

    /**
     * Used by getAppoint and changeAppiontType through onDataPulled. changeAppiontStatus uses only
     * onUpdateAppiontStatus.
     */
    public interface  AppointCallBack {
        void onDataPulled(String classify, boolean result, Object data);
        void onUpdateAppiontStatus(int status);
    }
    /**
     * Used by createAppoint and updateAppointTime. Its shape matches CallBack, but it is a
     * separate type, so the two are not interchangeable.
     */
    public interface  AppointTimeeCallBack {
        void onDataPulled(String classify, boolean result, Object data);

    }

    /**
     * Used by the medical-history, drug and appointment-detail calls. On success, data holds a
     * parsed bean, a list, a raw response, or an Integer position, depending on the tag.
     */
    public interface  CallBack {
        void onDataPulled(String classify, boolean result, Object data);


    }
    /**
     * Serves getReport and getShareURL. Each gets its own typed method, and no classify tag is
     * passed.
     */
    public interface  ReportCallBack {
        void onDataPulled( boolean result, AppointmentDetail data);
        void getShareURL( boolean result, UrlInfo data);


    }

}
