/*
 * Shows one user's past medical history as a checkable list for one appointment, and saves the
 * checked entries to that appointment when the user leaves. On start it requests the user's
 * history entries through AppointPresenter and the medical dictionary through PersonPresenter. It
 * also reads the appointment's earlier entries from the ACache key Appointment_RelateMedical, and
 * history rows whose name matches one of them start checked. The add button opens MedicalDialog
 * over the dictionary; the picks return through SendMessageValue, are sent to the person endpoint
 * and replace the list. Back and the back key send a save only when isChange is set, and isSaving
 * blocks a second save while one is running.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.adapter.RelateAdapter;
import com.valdenia.family.bean.AppointMedicalBean;
import com.valdenia.family.bean.AppointmentMedicalBean;
import com.valdenia.family.bean.MedicalHistoryBean;
import com.valdenia.family.bean.UserMapPastBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.AppointPresenter;
import com.valdenia.family.presenter.PersonPresenter;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.MedicalDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import simplecache.ACache;

/**
 * 相关既往史
 */
public class RelateHistoryActivity extends BaseActivity implements View.OnClickListener, AppointPresenter.CallBack, PersonPresenter.CallBack, MedicalDialog.Builder.AddMedical {
    private ListView relativeHistoryListview;
    private LoadingDialog dialog;
    private LinearLayout llv_relateRemind, llv_relateReLoad;
    private ImageView tv_back;
    TextView tv_add;
    /**
     * Dictionary parsed from the getHistoryRequest response, each item starting as type 1;
     * preAddMedicalData marks dictionary entries the user already holds as type 2 and appends the
     * user's own named entries as type 3.
     */
    private List<MedicalHistoryBean> historyMedical = new ArrayList<MedicalHistoryBean>();
    private LayoutInflater mInflater;
    /**
     * Rows shown in the list, replaced by the history response and after a successful add; item
     * clicks and Back read relateAdapter.beans rather than this field.
     */
    private ArrayList<UserMapPastBean> historyBeans = new ArrayList<UserMapPastBean>();
    private AppointPresenter presenter;
    private PersonPresenter personPresenter;
    private int userId;
    private int idAppointment;// 预约id
    private RelateAdapter relateAdapter;
    /**
     * Appointment entries restored from the cache, matched by name to pre-check rows; it stays
     * empty when nothing is cached.
     */
    private List<AppointMedicalBean> list = new ArrayList<AppointMedicalBean>();
    private ACache aCache;
    /**
     * Back sends each entry's idAppointmentMedical ahead of the checked names in the save request.
     */
    private List<AppointMedicalBean> beforeRelatelist = new ArrayList<AppointMedicalBean>();
    /**
     * Set when Back starts a save and cleared only when the save fails, so repeated back presses
     * during a request send a single update.
     */
    boolean isSaving = false;
    /**
     * Set by any row toggle or add tap; while false, Back finishes without any request.
     */
    boolean isChange = false;
    int k = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relative_history);
        SysApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        aCache = ACache.get(this);
        presenter = new AppointPresenter(this);
        personPresenter = new PersonPresenter(this);
        // getExtras() is used directly, so the starting intent must carry extras; an absent int
        // key reads as 0.
        userId = getIntent().getExtras().getInt("userId");
        idAppointment = getIntent().getExtras().getInt("idAppointment");
        relativeHistoryListview = (ListView) findViewById(R.id.relativeHistoryListview);
        llv_relateRemind = (LinearLayout) findViewById(R.id.llv_relateRemind);
        llv_relateReLoad = (LinearLayout) findViewById(R.id.llv_relateReLoad);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_back = (ImageView) findViewById(R.id.tv_back);
        ImageView ralateHistoryImg = (ImageView) findViewById(R.id.ralateHistoryImg);
        llv_relateReLoad.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        BitmapDrawable bd = ImageUtil.getBitmap(this, R.drawable.settings_default_portrait);
        ralateHistoryImg.setImageDrawable(bd);
        // The adapter starts over the empty historyBeans and is refilled through update() once a
        // response arrives.
        relateAdapter = new RelateAdapter(this, historyBeans);
        relativeHistoryListview.setAdapter(relateAdapter);
        relativeHistoryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checkbox state is copied into the adapter's bean at the same position so the
                // model matches the view, since Back reads the selection from those beans.
                isChange = true;
                RelateAdapter.ViewHolder holder = (RelateAdapter.ViewHolder) view.getTag();
                holder.status.toggle();
                relateAdapter.beans.get(position).setIsSelectd(holder.status.isChecked());
            }
        });
        dialog = new LoadingDialog(this);

        // Both requests run under one loading dialog, and whichever response arrives first
        // dismisses it.
        dialog.show();
        presenter.getDisease(this, RequestUrl.pastMedicalUrl, userId);
        personPresenter.getHistoryRequest(RequestUrl.beforeHistoryUrl, this);
        // Without a cached value, list stays empty and no row starts checked when the history
        // response is handled.
        if (Util.isNotNull(aCache.getAsString("Appointment_RelateMedical"))) {
            Gson gson = new Gson();
            list = gson.fromJson(aCache.getAsString("Appointment_RelateMedical"), new TypeToken<ArrayList<AppointMedicalBean>>() {
            }.getType());
            // beforeRelatelist and list refer to the same parsed list object.
            beforeRelatelist = list;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回
                Back();
                break;
            case R.id.tv_add://添加既往病史
                k++;
                // k counts taps on the add button since the dictionary last loaded, so
                // preAddMedicalData runs only on the first such tap. A second run would append the
                // custom (type 3) entries to historyMedical again and duplicate them in the dialog.
                if (k == 1) {//防止多次重新添加相关既往史
                    preAddMedicalData(historyBeans);
                }
                // An empty dictionary means it has not loaded yet, so this tap requests it again
                // instead of opening the dialog; once it loads, k is back to 0 and the next tap
                // prepares it.
                if (historyMedical.size() != 0) {
                    View myView = mInflater.inflate(R.layout.dialog_add_medical, null, false);
                    MedicalDialog.Builder builder = new MedicalDialog.Builder(this, myView);//自定义对话框
                    builder.setContentData("", historyMedical, 0);
                    builder.setAddMedical(RelateHistoryActivity.this);//选择结果通过 SendMessageValue 回传
                    builder.create().show();
                } else {
                    personPresenter.getHistoryRequest(RequestUrl.beforeHistoryUrl, RelateHistoryActivity.this);
                }
                // Marked as changed even when the dialog did not open.
                isChange = true;
                break;
            // Repeats both startup requests after a failed history load.
            case R.id.llv_relateReLoad://重新加载
                dialog.show();
                presenter.getDisease(this, RequestUrl.pastMedicalUrl, userId);
                personPresenter.getHistoryRequest(RequestUrl.beforeHistoryUrl, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void personOnDataPulled(String tag, boolean success, Object result) {
        if (tag.equals("getHistoryRequest")) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (success) {
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(result.toString());
                    // A fresh list and k reset to 0 make the next add tap mark and append on clean
                    // data; for example, two taps, a reload, then one tap gives k == 1 again and
                    // reruns preAddMedicalData.
                    historyMedical = new ArrayList<MedicalHistoryBean>();
                    k = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        MedicalHistoryBean model = new MedicalHistoryBean();
                        model.setId(jsonObject.getInt("id"));
                        model.setMedicalName(jsonObject.getString("medicalName"));
                        model.setType(1);
                        historyMedical.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataPulled(String tag, boolean success, Object data) {
        // Dismissed for every tag, including the save response.
        dialog.dismiss();
        if (tag.equals("getRelateHistoryRequest")) {
            if (success) {
                historyBeans = (ArrayList<UserMapPastBean>) data;
                int lengthhistory = historyBeans.size();
                int lengthlist = list.size();
                // Each row starts unchecked and is checked if its name equals any cached
                // medicalName; for example, rows A, B, C with cached names B and D leaves only B
                // checked.
                if (lengthhistory != 0) {
                    for (int i = 0; i < lengthhistory; i++) {
                        historyBeans.get(i).setIsSelectd(false);
                        for (int j = 0; j < lengthlist; j++) {
                            if (historyBeans.get(i).getPastmedicalname().equals(list.get(j).getMedicalName())) {
                                historyBeans.get(i).setIsSelectd(true);
                            }
                        }
                    }

                    relateAdapter.update(historyBeans);
                    relativeHistoryListview.setVisibility(View.VISIBLE);
                    llv_relateRemind.setVisibility(View.GONE);
                } else {
                    relativeHistoryListview.setVisibility(View.GONE);
                    llv_relateRemind.setVisibility(View.VISIBLE);
                }
                // The reload panel shows only when the history request fails.
                llv_relateReLoad.setVisibility(View.GONE);
            } else {
                llv_relateReLoad.setVisibility(View.VISIBLE);
                relativeHistoryListview.setVisibility(View.GONE);
                llv_relateRemind.setVisibility(View.GONE);
            }
        } else if (tag.equals(presenter.saveRalteMedical_TAG)) {
            if (success) {
                String result = data.toString();
                // The save response text is cached under the key Appointment, and result code 2
                // goes back to the caller.
                aCache.put("Appointment", result);
                setResult(2);
                finish();
            } else {
                // Clearing isSaving lets a later Back try again, though the activity also finishes
                // here.
                isSaving = false;
                UIUtil.toast(RelateHistoryActivity.this, "相关病史保存失败", false);
                finish();
            }

        }

    }

    /**
     * Dictionary entries whose id equals the pastmedicalId of a type 1 history row become type 2,
     * then each type 2 history row is appended as a type 3 item carrying only its name. For
     * example, dictionary ids 5 and 7 with history rows (type 1, id 7) and (type 2, name X) give 5
     * as type 1, 7 as type 2 and X as type 3.
     */
    public void preAddMedicalData(List<UserMapPastBean> historyBeanList) {
        int historyListLength = historyBeanList.size();
        // Taking the size before the append loop keeps the new type 3 items out of the marking
        // pass.
        int historyLength = historyMedical.size();
        if (historyBeanList != null) {
            for (int k = 0; k < historyLength; k++) {
                for (int i = 0; i < historyListLength; i++) {
                    if (historyBeanList.get(i).getType() == 1) {
                        if (historyMedical.get(k).getId() == historyBeanList.get(i).getPastmedicalId()) {
                            historyMedical.get(k).setType(2);
                        }
                    }
                }
            }
            for (int i = 0; i < historyListLength; i++) {
                if (historyBeanList.get(i).getType() == 2) {
                    MedicalHistoryBean model = new MedicalHistoryBean();
                    model.setType(3);
                    model.setMedicalName(historyBeanList.get(i).getPastmedicalname());
                    historyMedical.add(model);
                }
            }
        }
    }

    @Override
    public void SendMessageValue(List<MedicalHistoryBean> list, int type) {
        if (list.size() != 0) {
            final ArrayList<UserMapPastBean> DiseaseBeans = new ArrayList<UserMapPastBean>();
            Map<String, Object> userMap = new HashMap<String, Object>();
            List<Map<String, Object>> listPastMedical = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 2 || list.get(i).getType() == 3) {
                    UserMapPastBean model = new UserMapPastBean();
                    // Rows coming from the dialog start checked.
                    model.setIsSelectd(true);
                    Map<String, Object> mapMedical = new HashMap<String, Object>();
                    if (list.get(i).getType() == 2) {
                        model.setPastmedicalId(list.get(i).getId());
                        mapMedical.put("type", 1);
                        mapMedical.put("pastmedicalId", list.get(i).getId());
                    } else {
                        mapMedical.put("type", 2);
                        mapMedical.put("pastmedicalname", list.get(i).getMedicalName());
                    }
                    model.setType(list.get(i).getType());
                    model.setPastmedicalname(list.get(i).getMedicalName());
                    DiseaseBeans.add(model);
                    listPastMedical.add(mapMedical);
                }
            }


            // Body shape is {usermappastmedicals: [...], id: userId}, sent as the whole set for
            // the user.
            userMap.put("usermappastmedicals", listPastMedical);

            userMap.put("id", userId);
            JSONObject jsonObject = new JSONObject(userMap);
            Responselistener responselistener = new Responselistener() {

                @Override
                public void onResponse(Object response) {
                    // Each new row takes the checked state of the old row with the same name, so
                    // rows the user had unchecked stay unchecked and new names stay checked.
                    // Example: old rows A checked and B unchecked, dialog returns A, B, C, giving
                    // A checked, B unchecked, C checked.
                    for (int i = 0; i < DiseaseBeans.size(); i++) {
                        for (int j = 0; j < historyBeans.size(); j++) {
                            if (DiseaseBeans.get(i).getPastmedicalname().equals(historyBeans.get(j).getPastmedicalname())) {
                                DiseaseBeans.get(i).setIsSelectd(historyBeans.get(j).getIsSelectd());
                            }
                        }
                    }
                    // The list is replaced whole, so old rows missing from the dialog's result
                    // drop out.
                    historyBeans = DiseaseBeans;
                    if (historyBeans.size() != 0) {
                        llv_relateRemind.setVisibility(View.GONE);
                        relativeHistoryListview.setVisibility(View.VISIBLE);
                        relateAdapter.update(historyBeans);
                    } else {
                        relateAdapter.update(historyBeans);
                        relativeHistoryListview.setVisibility(View.GONE);
                        llv_relateRemind.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the list and historyBeans stay as they were.
                    UIUtil.toast(RelateHistoryActivity.this, "添加失败", false);
                }
            };

            personPresenter.putPersonInfo(RequestUrl.putPersonUrl, jsonObject.toString(), responselistener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics libraries are told of each resume, paired with the matching calls
        // in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so the back key runs Back and no key reaches the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Back();
        }
        return true;
    }

    /**
     * The save body lists each cached entry's idAppointmentMedical first, then each checked row's
     * medicalName. The appointmentmedicalList key is left out when both are empty. Example: one
     * cached entry with id 9 and checked rows A and B give [{idAppointmentMedical: 9},
     * {medicalName: A}, {medicalName: B}].
     */
    private void Back() {
        if (isChange) {
            if (!isSaving) {
                isSaving = true;
                ArrayList<AppointmentMedicalBean> model = new ArrayList<AppointmentMedicalBean>();
                for (UserMapPastBean userMapPastBean : relateAdapter.beans) {
                    if (userMapPastBean.getIsSelectd()) {
                        AppointmentMedicalBean diseaseBean = new AppointmentMedicalBean();
                        if (Util.isNotNull(userMapPastBean.getId())) {
                            diseaseBean.setIdAppointmentMedical("" + userMapPastBean.getPastmedicalId());
                        }
                        diseaseBean.setMedicalName(userMapPastBean.getPastmedicalname());
                        model.add(diseaseBean);
                    }
                }
                String json = "";
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("idAppointment", idAppointment);
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < beforeRelatelist.size(); i++) {
                    Map<String, Object> b = new HashMap<String, Object>();
                    b.put("idAppointmentMedical", beforeRelatelist.get(i).getIdAppointmentMedical());
                    list.add(b);
                }
                for (int i = 0; i < model.size(); i++) {
                    Map<String, Object> b = new HashMap<String, Object>();
                    b.put("medicalName", model.get(i).getMedicalName());
                    list.add(b);
                }
                if (list.size() != 0) {
                    map.put("appointmentmedicalList", list);
                }
                json = DataUtil.objectToJSON(map);
                // The response arrives in onDataPulled under saveRalteMedical_TAG, and both its
                // branches finish the activity.
                dialog.show();
                presenter.updateRelateMedical(RequestUrl.saveRelateMedicalUrl, json, RelateHistoryActivity.this);
            }
        } else {
            // With nothing changed the activity closes without setting a result code.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from outliving the activity's window.
        dialog.dismiss();
    }
}
