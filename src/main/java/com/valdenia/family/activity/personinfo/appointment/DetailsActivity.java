/*
 * Shows and edits the visit details of one appointment: visit type, reason, related diseases and
 * drug records. init reads the ids from the intent and, when a details id is given, asks
 * AppointPresenter to fetch the record. onDataPulled stores the result in detailBean, and preData
 * fills the views from it. Reason, diseases and drugs are edited in child screens started for a
 * result; the disease and drug lists pass both ways through ACache keys, while the reason comes
 * back in the result intent. saveData builds a JSON body for the create or edit request, and the
 * callback caches the reply and closes the screen.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.adapter.DrugListviewAdapter;
import com.valdenia.family.adapter.RelateMedicalAdapter;
import com.valdenia.family.adapter.model.DrugListviewModel;
import com.valdenia.family.bean.AppointMedicalBean;
import com.valdenia.family.bean.AppointmentDetailBean;
import com.valdenia.family.bean.DrugAddBean;
import com.valdenia.family.enums.DetailDepartEnum;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.AppointPresenter;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import simplecache.ACache;

/**
 * 就诊详情
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener, AppointPresenter.CallBack{
    private TextView text_type;
    private ACache aCache;
    private TextView edit_why;
    private RelateMedicalAdapter relateMedicalAdapter;
    private int userId;
    private ListView list_drug;//用药
    private ListView list_disease;//相关疾病
    private ImageView img_return;//返回
    private LinearLayout llv_type;//就诊科室整体
    private LinearLayout llv_why;//就诊缘由
    Gson gson;
    private ImageView iv_nonetwork_details;
    private LinearLayout llv_details_reLoad;
    private ScrollView sv_details_info;//就诊详情信息
    /**
     * The type dialog writes areas[position] into text_type as plain text, and saveData turns that
     * text back into a number with DetailDepartEnum.getIndex.
     */
    private String[] areas = new String[]{"门诊", "住院", "常规体检", "疫苗接种", "复诊", "其它"};
    /**
     * onDataPulled tells the three requests apart by comparing the incoming tag with these
     * strings.
     */
    private final String saveAppointmentDetails_TAG = "saveAppointmentDetailsRequest";
    private final String editAppointmentDetails_TAG = "editAppointmentDetailsRequest";
    private final String getAppointmentDetails_TAG = "getAppointmentDetailsRequest";
    private LoadingDialog loadingDialog;
    /**
     * Starts non-null; in edit mode a failed fetch sets it to null, which makes preData show the
     * reload panel and makes saveData close without sending.
     */
    private AppointmentDetailBean detailBean = new AppointmentDetailBean();
    private ArrayList<AppointMedicalBean> medicalBeans=new ArrayList<AppointMedicalBean>();
    private ArrayList<DrugListviewModel> drugModel=new ArrayList<DrugListviewModel>();
    private int idAppointment;//预约Id
    private TextView tv_details_save;//保存
    /**
     * Read with getInt, so a missing extra gives 0, and 0 means the screen creates new details
     * instead of editing.
     */
    private int appointmentDetailsId;//预约详情的id，判断是否需要调用就诊数据接口
    private AppointPresenter presenter;
    private boolean isCreate=true;//判断是创建还是编辑
    /**
     * Holds the disease list as loaded from the server. onActivityResult assigns a new list to
     * medicalBeans and leaves this one alone, so the edit request can send the old entries and the
     * current ones separately.
     */
    private ArrayList<AppointMedicalBean> beforemedicalBeans=new ArrayList<AppointMedicalBean>();
    private ArrayList<DrugListviewModel> beforedrugModel=new ArrayList<DrugListviewModel>();
    private DrugListviewAdapter drugadapter;
    private TextView text_details_remind;//就诊原因提示语
    private LinearLayout llv_disease;//相关疾病
    private TextView text_disease_prompt;//相关疾病提示语
    private TextView text_drug_prompt;//用药提示语
    private LinearLayout llv_drug;//签药记录
    /**
     * Set when a save request is sent and cleared only when it fails, so repeated taps or Back
     * presses during a request send nothing.
     */
    Boolean isSaving =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_details);
        SysApplication.getInstance().addActivity(this);
        init();
    }

    /**
     * 初始化布局
     */
    public void init() {
        gson = new Gson();
        loadingDialog = new LoadingDialog(this);
        presenter=new AppointPresenter(this);
        aCache = ACache.get(this);
        // Assumes the caller always passes extras; getExtras() returning null would throw here.
        userId = getIntent().getExtras().getInt("userId");
        idAppointment=getIntent().getExtras().getInt("idAppointment");
        appointmentDetailsId=getIntent().getExtras().getInt("idAppointmentDetails");
        text_type = (TextView) findViewById(R.id.text_type);
        llv_type = (LinearLayout) findViewById(R.id.llv_type);
        edit_why = (TextView) findViewById(R.id.edit_why);
        llv_why = (LinearLayout) findViewById(R.id.llv_why);
        llv_details_reLoad= (LinearLayout) findViewById(R.id.llv_details_reLoad);
        iv_nonetwork_details= (ImageView) findViewById(R.id.iv_nonetwork_details);
        BitmapDrawable drawable=ImageUtil.getBitmap(this, R.mipmap.icon_no_network);
        iv_nonetwork_details.setImageDrawable(drawable);
        sv_details_info= (ScrollView) findViewById(R.id.sv_details_info);
        img_return= (ImageView) findViewById(R.id.img_back);
        //相关疾病
        list_disease= (ListView) findViewById(R.id.list_disease);
        llv_disease=(LinearLayout) findViewById(R.id.llv_disease);
        text_disease_prompt=(TextView) findViewById(R.id.text_disease_prompt);
        text_details_remind=(TextView) findViewById(R.id.text_details_remind);
        list_drug= (ListView) findViewById(R.id.list_drug);
        text_drug_prompt=(TextView) findViewById(R.id.text_drug_prompt);
        llv_drug=(LinearLayout) findViewById(R.id.llv_drug);
        //保存
        tv_details_save= (TextView) findViewById(R.id.tv_details_save);
        tv_details_save.setOnClickListener(this);
        // 返回
        img_return.setOnClickListener(this);
        // 就诊科室
        llv_type.setOnClickListener(this);
        //用药记录
        llv_drug.setOnClickListener(this);
        // 就诊缘由
        llv_why.setOnClickListener(this);
        //重新加载数据
        iv_nonetwork_details.setOnClickListener(this);
        // 相关疾病
        llv_disease.setOnClickListener(this);
        //相关疾病ListView的点击事件
        list_disease.setOnItemClickListener( new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //进入到病史界面
                        Intent intent = new Intent(DetailsActivity.this, RelateHistoryActivity.class);
                        intent.putExtra("userId", userId);
                        String DiseaseNames = "";
                        if (medicalBeans.size() != 0) {
                            DiseaseNames = DataUtil.objectToJSON(medicalBeans);
                        }
                        // The current rows reach the child screen through the cache key
                        // DiseaseModels, not the intent. An empty string means no rows, and
                        // onActivityResult reads the same key back when the result code is 1.
                        aCache.put("DiseaseModels", DiseaseNames);
                        startActivityForResult(intent, 0);
                    }

                });
        //用药ListView的点击事件
        list_drug.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // 进入到用药界面
                        Intent intent = new Intent(DetailsActivity.this, MedicalHistoryActivity.class);
                        intent.putExtra("userId", userId);

                        String json = "";
                        if (drugModel.size() != 0) {
                            json = DataUtil.objectToJSON(drugModel);
                        }
                        // The same handoff for drugs under the key DrugModels, read back in
                        // onActivityResult for result code 2.
                        aCache.put("DrugModels", json);

                        startActivityForResult(intent, 0);
                    }

                });
        // The adapters start with the field lists. Later code assigns new lists to the fields, so
        // it either calls update or builds a new adapter to keep the list views in step.
        relateMedicalAdapter=new RelateMedicalAdapter(this,medicalBeans);
        list_disease.setAdapter(relateMedicalAdapter);
        drugadapter = new DrugListviewAdapter(this, drugModel);
        list_drug.setAdapter(drugadapter);
        UIUtil.setListViewHeight(list_drug);

        if(appointmentDetailsId!=0){
            isCreate=false;
            // The fetch runs only when the cache holds a non-empty Appointment_Details string.
            // Otherwise the views keep their layout defaults and preData is never called.
            String details=aCache.getAsString("Appointment_Details");
            if(Util.isNotNull(details)){
                loadingDialog.show();
                presenter.getAppointmentDetails(this, RequestUrl.appointmentDetailsUrl,appointmentDetailsId);
            }
        }

    }

    /**
     * 初始化数据
     */
    public void preData(){
        if(Util.isNotNull(detailBean)){
            // A type of 0 is treated as "none chosen", and text_type keeps whatever the layout
            // shows.
            if(detailBean.getTreatmentType()!=0){
                text_type.setText(DetailDepartEnum.getValue(detailBean.getTreatmentType()));
            }
            if(Util.isNotNull(detailBean.getTreatmentReason())){
                text_details_remind.setVisibility(View.GONE);
                edit_why.setVisibility(View.VISIBLE);
                edit_why.setText(detailBean.getTreatmentReason());
            }else{
                edit_why.setVisibility(View.GONE);
                text_details_remind.setVisibility(View.VISIBLE);
            }
            // A null list from the server leaves medicalBeans unchanged, so the sizes checked
            // below never come from null.
            if(Util.isNotNull(detailBean.getAppointmentmedicalList())){
                medicalBeans=detailBean.getAppointmentmedicalList();
            }
            // Taken after the server list is assigned, so the snapshot is the loaded list that
            // saveData later sends as the old entries.
            beforemedicalBeans=medicalBeans;
            if(medicalBeans.size()!=0){
                relateMedicalAdapter.update(medicalBeans);
                UIUtil.setListViewHeight(list_disease);
                list_disease.setVisibility(View.VISIBLE);
                text_disease_prompt.setVisibility(View.GONE);
            }else{
                text_disease_prompt.setVisibility(View.VISIBLE);
                list_disease.setVisibility(View.GONE);
            }
            ArrayList<DrugAddBean> drugBeans=new ArrayList<DrugAddBean>();
            if(Util.isNotNull(detailBean.getDrughistoryList())){
                drugBeans=detailBean.getDrughistoryList();
            }
            // Rebuilt from the server's DrugAddBean rows as DrugListviewModel rows, the type the
            // drug adapter and the drug child screen use. For example, two drug records give two
            // models, each keeping its id as a string.
            drugModel = new ArrayList<DrugListviewModel>();
            if(drugBeans.size()!=0){
                for (DrugAddBean drugAddBean : drugBeans) {
                    DrugListviewModel model=new DrugListviewModel();
                    // The id is turned into a String by appending "", because the model stores it
                    // as text.
                    model.setIdDrugHistory(drugAddBean.getIdDrugHistory()+"");
                    model.setTitle(drugAddBean.getDrugName());
                    model.setDosage(drugAddBean.getDrugQuantity());
                    model.setUsage(drugAddBean.getUseMethod());
                    if(Util.isNotNull(drugAddBean.getDrughistoryimgsList())) {
                        model.setPhoto(drugAddBean.getDrughistoryimgsList());
                    }
                    drugModel.add(model);
                }
                // A new adapter is set here, while the disease list uses update; either way the
                // list view ends up showing the rebuilt drugModel.
                drugadapter = new DrugListviewAdapter(this, drugModel);
                list_drug.setAdapter(drugadapter);
                UIUtil.setListViewHeight(list_drug);
                text_drug_prompt.setVisibility(View.GONE);
                list_drug.setVisibility(View.VISIBLE);
            }else{
                text_drug_prompt.setVisibility(View.VISIBLE);
                list_drug.setVisibility(View.GONE);
            }
            // Taken after the rebuild, so it holds the loaded drug rows that the edit request
            // sends with idAppointmentDetails.
            beforedrugModel=drugModel;
            llv_details_reLoad.setVisibility(View.GONE);
            sv_details_info.setVisibility(View.VISIBLE);
        }else{
            // Reached only when detailBean is null, i.e. after a failed fetch. Tapping
            // iv_nonetwork_details then repeats the request.
            llv_details_reLoad.setVisibility(View.VISIBLE);
            sv_details_info.setVisibility(View.GONE);
        }
    }

    /**
     * 网络请求回调
     * @param tag 识别码
     * @param isSuccess 是否成功
     * @param result 返回数据
     */
    @Override
    public void onDataPulled(String tag, boolean isSuccess, Object result) {
        // The fetch result is applied even on failure. In that case detailBean is cleared, so
        // preData shows the reload panel.
        if(tag.equals(getAppointmentDetails_TAG)){
            if(isSuccess){
                detailBean=(AppointmentDetailBean) result;
            }else{
                detailBean=null;
            }
            preData();
        }else if(tag.equals(saveAppointmentDetails_TAG)||tag.equals(editAppointmentDetails_TAG)){
            if(isSuccess){
                // The server reply is cached under Appointment, and result code 2 tells the
                // calling screen that the details were saved.
                aCache.put("Appointment",result.toString());
                setResult(2);
                finish();
            }else{
                // Cleared so the guard in saveData lets a later save go through.
                isSaving=false;
                if(tag.equals(saveAppointmentDetails_TAG)){
                    UIUtil.toast(this,"就诊详情保存失败" , false);
                }else{
                    UIUtil.toast(this,"就诊详情更新失败" , false);
                }
                // After a failed save the screen is handed to Util.Wait3SAndfinishActivity instead
                // of closing at once, so the toast has time to show.
                Util.Wait3SAndfinishActivity(this);
            }
        }

        // Runs after every tag, because the fetch and create paths both open loadingDialog before
        // their requests.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 brings back the drug list and code 1 the disease list, each read from the cache
        // key written before the child screen was started. Code 3 comes from DetailsReasonActivity
        // with the text in the intent.
        if(resultCode==2){
            drugModel = new ArrayList<DrugListviewModel>();
            if(Util.isNotNull(aCache.getAsString("DrugModels"))){
                // Gson needs the TypeToken to rebuild an ArrayList of DrugListviewModel rather
                // than a list of maps.
                drugModel = gson.fromJson(aCache.getAsString("DrugModels"),  new TypeToken<ArrayList<DrugListviewModel>>() {}.getType());
            }
            if (drugModel.size() == 0) {
                text_drug_prompt.setVisibility(View.VISIBLE);
                list_drug.setVisibility(View.GONE);
            } else {
                drugadapter.update(drugModel);
                UIUtil.setListViewHeight(list_drug);
                text_drug_prompt.setVisibility(View.GONE);
                list_drug.setVisibility(View.VISIBLE);
            }
        }else if(resultCode==1) {
            medicalBeans = new ArrayList<AppointMedicalBean>();
            if(Util.isNotNull(aCache.getAsString("DiseaseModels"))){
                Gson gson=new Gson();
                medicalBeans = gson.fromJson(aCache.getAsString("DiseaseModels"),  new TypeToken<ArrayList<AppointMedicalBean>>() {}.getType());
            }
            if (medicalBeans.size() == 0) {
                text_disease_prompt.setVisibility(View.VISIBLE);
                list_disease.setVisibility(View.GONE);
            } else {
                relateMedicalAdapter.update(medicalBeans);
                UIUtil.setListViewHeight(list_disease);
                text_disease_prompt.setVisibility(View.GONE);
                list_disease.setVisibility(View.VISIBLE);
            }
        }else if(resultCode==3){
            // DetailsReasonActivity always returns code 3 with the details_reasons extra set, so
            // data and its extras are present on this path.
            if(Util.isNotNull(data.getExtras().getString("details_reasons"))){
                edit_why.setVisibility(View.VISIBLE);
                text_details_remind.setVisibility(View.GONE);
                edit_why.setText(data.getExtras().getString("details_reasons"));
            }else{
                edit_why.setVisibility(View.GONE);
                // Cleared as well as hidden, so the next save sends an empty reason instead of the
                // old text.
                edit_why.setText("");
                text_details_remind.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //保存
            case R.id.tv_details_save:
                saveData();
                break;
            //返回
            case R.id.img_back:
                // Leaving through the back icon also saves; saveData closes the screen either way.
                saveData();
                break;
            //重新加载数据
            case R.id.iv_nonetwork_details:
                loadingDialog.show();
                presenter.getAppointmentDetails(this, RequestUrl.appointmentDetailsUrl, appointmentDetailsId);
                break;
            //就诊科室
            case R.id.llv_type:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final View view = View.inflate(this, R.layout.layout_alertdialog,
                        null);
                // The dialog is built before the item listener so that the anonymous listener can
                // close it through the final local.
                final AlertDialog dialog = builder.create();
                ListView list_dialog = (ListView) view.findViewById(R.id.list_dialog);
                ArrayAdapter<String> arrayAdapter=new  ArrayAdapter<String>( DetailsActivity.this,R.layout.layout_listview_item,areas);
                list_dialog.setAdapter(arrayAdapter);
                list_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        text_type.setText(areas[position]);
                        dialog.dismiss();
                    }
                });
                dialog.setView(view);
                dialog.show();
                break;
            //就诊缘由
            case R.id.llv_why:
                String reasons="";
                // The trimmed reason goes to the child screen, which starts with that text already
                // in its edit field.
                if(Util.isNotNull(edit_why.getText().toString().trim())){
                    reasons=edit_why.getText().toString().trim();
                }
                Intent intent = new Intent( DetailsActivity.this, DetailsReasonActivity.class);
                intent.putExtra("details_reasons", reasons);
                startActivityForResult(intent, 0);
                break;
            //相关疾病
            case R.id.llv_disease:
                //进入到病史界面
                Intent intent1 = new Intent( DetailsActivity.this,RelateHistoryActivity.class);
                intent1.putExtra("userId", userId);
                String DiseaseNames = "";
                if (medicalBeans.size() != 0) {
                    DiseaseNames = DataUtil.objectToJSON(medicalBeans);
                }
                aCache.put("DiseaseModels", DiseaseNames);

                startActivityForResult(intent1, 0);
                break;
            //签药记录
            case R.id.llv_drug:
                // 进入到用药界面
                Intent intent2 = new Intent( DetailsActivity.this, MedicalHistoryActivity.class);
                intent2.putExtra("userId", userId);

                String json = "";
                if (drugModel.size() != 0) {
                    json = DataUtil.objectToJSON(drugModel);
                }
                aCache.put("DrugModels", json);

                startActivityForResult(intent2, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 保存就诊信息
     */
    public void saveData(){
        // Without a network connection, or while editing with no details loaded, the screen
        // closes without saving, and any edits are lost.
        if (Util.NetworkAvailable(this) && (isCreate || detailBean != null)) {
            if(isSaving==false){
                isSaving=true;
                // The request body is a flat map turned into JSON; the lists go in as lists of
                // maps, which JSONObject writes as JSON arrays of objects.
                Map<String,Object> map=new HashMap<String,Object>();
                map.put("idAppointment",idAppointment);
                // treatmentType is added only when a type label is showing, so a visit with no
                // type chosen sends no treatmentType key.
                if(Util.isNotNull(text_type.getText().toString())){
                    map.put("treatmentType",DetailDepartEnum.getIndex(text_type.getText().toString()));
                }
                String why="";
                if (Util.isNotNull(edit_why.getText().toString().trim())) {
                    why=edit_why.getText().toString().trim();
                }
                // treatmentReason is always sent, as an empty string when the field is blank.
                map.put("treatmentReason",why);
                //创建就诊详情
                if(isCreate){
                    //相关疾病不为空
                    if(medicalBeans.size()!=0){
                        // On create each disease is sent by name alone, since new entries have no
                        // server id yet.
                        List<Map<String,Object>> diseaseList=new ArrayList<Map<String,Object>>();
                        for (int i = 0; i < medicalBeans.size(); i++) {
                            Map<String,Object> diseaseMap=new HashMap<String,Object>();
                            diseaseMap.put("medicalName",medicalBeans.get(i).getMedicalName());
                            diseaseList.add(diseaseMap);
                        }
                        map.put("appointmentmedicalList", diseaseList);
                    }
                    //用药记录不为空
                    if(drugModel.size()!=0){
                        // On create, drug records are linked only by their existing idDrugHistory
                        // values.
                        List<Map<String,Object>> drugList=new ArrayList<Map<String,Object>>();
                        for (int i = 0; i < drugModel.size(); i++) {
                            Map<String,Object> diseaseMap=new HashMap<String,Object>();
                            diseaseMap.put("idDrugHistory",drugModel.get(i).getIdDrugHistory());
                            drugList.add(diseaseMap);
                        }
                        map.put("drughistoryList", drugList);
                    }
                    JSONObject params = new JSONObject(map);
                    loadingDialog.show();
                    presenter.saveAppointmentDetails(this, RequestUrl.saveAppointmentDetailsUrl,params.toString());
                }else{
                    map.put("idAppointmentDetails", appointmentDetailsId);
                    // Example: two diseases loaded and one name kept after editing gives three
                    // entries. The first two carry only idAppointmentMedical, from
                    // beforemedicalBeans; the third carries only medicalName.
                    List<Map<String,Object>> diseaseList=new ArrayList<Map<String,Object>>();
                    //先传就诊疾病id和名字为空
                    for (int i = 0; i < beforemedicalBeans.size(); i++) {
                        Map<String,Object> diseaseMap=new HashMap<String,Object>();
                        diseaseMap.put("idAppointmentMedical", beforemedicalBeans.get(i).getIdAppointmentMedical());
                        diseaseList.add(diseaseMap);
                    }
                    //再传就诊疾病id为空，名字不为空
                    for (int i = 0; i < medicalBeans.size(); i++) {
                        Map<String,Object> diseaseMap=new HashMap<String,Object>();
                        diseaseMap.put("medicalName",medicalBeans.get(i).getMedicalName());
                        diseaseList.add(diseaseMap);
                    }
                    if(diseaseList.size()!=0){
                        map.put("appointmentmedicalList",diseaseList);
                    }

                    //两个列表，一个列表是原有的
                    List<Map<String,Object>> drugList=new ArrayList<Map<String,Object>>();
                    //原有用药记录
                    for (int i = 0; i < beforedrugModel.size(); i++) {
                        Map<String,Object> drugMap=new HashMap<String,Object>();
                        drugMap.put("idDrugHistory", beforedrugModel.get(i).getIdDrugHistory());
                        // Old drug rows carry the details id as well as their own id. Current rows
                        // below carry only idDrugHistory, which lets the two kinds be told apart
                        // in the same list.
                        drugMap.put("idAppointmentDetails", appointmentDetailsId);
                        drugList.add(drugMap);
                    }
                    //新增用药记录
                    for (int i = 0; i < drugModel.size(); i++) {
                        Map<String,Object> drugMap=new HashMap<String,Object>();
                        drugMap.put("idDrugHistory", drugModel.get(i).getIdDrugHistory());
                        drugList.add(drugMap);
                    }
                    if (drugList.size() != 0) {
                        map.put("appointmentofdrughistoryList", drugList);
                    }
                    JSONObject params = new JSONObject(map);

                    // The edit path shows no loadingDialog; it blocks repeat taps by disabling the
                    // save view instead.
                    tv_details_save.setFocusable(false);
                    tv_details_save.setEnabled(false);
                    tv_details_save.setClickable(false);
                    presenter.editAppointmentDetails(this, RequestUrl.editAppointmentDetailsUrl,params.toString());
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through saveData, so leaving this way either sends the details or, when saving
        // is not possible, simply closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveData();
        }
        // Returns true for every key, so no key event reaches the default handling; this is why
        // Back does not close the screen on its own.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPushInterface and MobclickAgent are told when the screen resumes and pauses, in step
        // with the activity's own lifecycle calls.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }
}
