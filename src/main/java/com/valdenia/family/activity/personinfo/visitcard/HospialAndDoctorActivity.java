/*
 * Edits the hospital and doctor details of one appointment's patient card, starting from an
 * AppointmentBean cached as JSON under "Appointment". initData picks a mode: with a card id passed
 * in the intent, the card is fetched through VisitMangePresenter and the save uses whichever
 * doctor is checked; otherwise the appointment's own card fills the form, or the form starts empty
 * when isCreate holds. The shared patientcard field collects the form in getData, then goes out
 * either as one create request or as a card update plus a doctor save. The search and doctor
 * screens report back through onActivityResult by result code, and server replies arrive in the
 * presenter callbacks, which refresh the cache and close with result 2.
 */
package com.valdenia.family.activity.personinfo.visitcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.appointment.SearchMedicalActivity;
import com.valdenia.family.adapter.DoctorAdapter;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.VisitDoctorBean;
import com.valdenia.family.bean.VisitMangeBean;
import com.valdenia.family.presenter.HospitalAndDoctorPresenter;
import com.valdenia.family.presenter.VisitMangePresenter;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import simplecache.ACache;

/**
 * Acts as its own click listener and as the callback for both presenters, so every network reply
 * is handled in this class.
 */
public class HospialAndDoctorActivity extends BaseActivity implements View.OnClickListener,
        HospitalAndDoctorPresenter.HospitalAndDoctorCallBack, VisitMangePresenter.CallBack {
    private EditText ed_visit_hospital, ed_visit_address, ed_visit_phone;
    private ListView lv_doctor;
    private DoctorAdapter doctorAdapter;
    private TextView ed_visit_doctor_add,tv_visite_save;
    private ArrayList<VisitDoctorBean> doctorList;
    ImageView img_visit_hospital_search,im_visit_return;
    private HospitalAndDoctorPresenter presenter;
    private ACache aCache;
    /**
     * Appointment id from the intent, 0 when absent; it is sent with every card and doctor save
     * and used to refetch the appointment after a create.
     */
    private int appiontId;
    public String hospitalName;
    Gson gson;
    /**
     * True only when the cached appointment has card id 0 and Util.isNotNull rejects its doctor;
     * then saving creates card and doctor in one request instead of updating.
     */
    private Boolean isCreate = true;
    /**
     * Modes passed to DoctorActivity under the "isCreate" extra: UPDATE when a listed doctor is
     * opened, CREATE when there is a card id to attach the doctor to, SAVE when the card is still
     * to be created.
     */
    private final int CREATE = 1;
    private final int UPDATE = 2;
    private final int SAVE = 3;
    /**
     * Read from the intent; when true the card is loaded by idPatientCard from the server.
     */
    private boolean hasTreatCard;
    private int idPatientCard;
    /**
     * Doctor already attached to the appointment; preVisitData marks the card doctor with the same
     * id as checked.
     */
    VisitDoctorBean checkDoctor;
    /**
     * Tags that onDataPulled compares to tell the card fetch reply from the card update reply.
     */
    private final String getVisitMange_TAG = "getVisitMangeRequest";
    private final String updateVisitMange_TAG = "updateVisitMangeRequest";
    /**
     * Card being edited, shared by getData, updateHospital, onActivityResult and the reply
     * handlers; it starts empty and is replaced by the appointment's or the server's card.
     */
    VisitMangeBean patientcard = new VisitMangeBean();
    VisitMangePresenter visitMangePresenter;
    boolean ischeck = false;
    /**
     * Set by getData when the typed address matches a known source, so updateHospital sends the
     * card's coordinates; once set it stays set for the life of the screen.
     */
    private boolean need = false;
    /**
     * Address returned by the last hospital search, compared in getData to decide whether the
     * searched coordinates still fit.
     */
    private String search_address;
    boolean is_search = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hospital_doctor_info);
        initView();
        initData();
    }

    private void initView() {
        ed_visit_hospital = (EditText) findViewById(R.id.ed_visit_hospital);
        ed_visit_address = (EditText) findViewById(R.id.ed_visit_address);
        ed_visit_phone = (EditText) findViewById(R.id.ed_visit_phone);
        lv_doctor = (ListView) findViewById(R.id.lv_doctor);
        im_visit_return = (ImageView) findViewById(R.id.im_visit_return);
        ed_visit_doctor_add = (TextView) findViewById(R.id.ed_visit_doctor_add);
        tv_visite_save = (TextView) findViewById(R.id.tv_visite_save);
        img_visit_hospital_search = (ImageView) findViewById(R.id.img_visit_hospital_search);
        img_visit_hospital_search.setOnClickListener(this);
        im_visit_return.setOnClickListener(this);
        ed_visit_doctor_add.setOnClickListener(this);
        tv_visite_save.setOnClickListener(this);
    }

    private void initData() {
        visitMangePresenter = new VisitMangePresenter(this);
        doctorList = new ArrayList<>();
        presenter = new HospitalAndDoctorPresenter(this);
        appiontId = getIntent().getIntExtra("appointmentId", 0);
        aCache = ACache.get(this);
        gson = new Gson();
        hasTreatCard = getIntent().getBooleanExtra("hastreateCard", false);
        doctorAdapter = new DoctorAdapter(this, doctorList, false, ed_visit_doctor_add);
        // The caller must have cached the appointment under "Appointment" before starting this
        // screen, since its doctor and card id are read straight away.
        String appointment = aCache.getAsString("Appointment");
        AppointmentBean appointmentBean = gson.fromJson(appointment,
                new TypeToken<AppointmentBean>() {
                }.getType());
        checkDoctor = appointmentBean.getDoctors();
        idPatientCard = appointmentBean.getIdPatientCard();
        // Example: card id 0 and no doctor gives create mode; card id 12, or any attached doctor,
        // gives update mode.
        if(idPatientCard == 0 && !Util.isNotNull(checkDoctor)){
            isCreate = true;
        }else{
            isCreate = false;
        }
        if (hasTreatCard) {
            // Rebuilt with the flag set to true; the list stays empty until the card fetch reply
            // runs preVisitData.
            doctorAdapter = new DoctorAdapter(this, doctorList, true, ed_visit_doctor_add);
            // The intent's card id replaces the appointment's, so later updates and new doctors
            // target that card.
            idPatientCard = getIntent().getIntExtra("idPatientCard", 0);
            //根据idPatientCard获取就诊卡信息
            visitMangePresenter.getVisiteMange(this,RequestUrl.getVisiteMangeUrl, idPatientCard);
        } else {
            // The appointment's card, if any, becomes the field that getData and updateHospital use.
            if (appointmentBean.getPatientcard() != null) patientcard = appointmentBean.getPatientcard();
                // In update mode the form is prefilled; in create mode the fields stay empty.
                if (!isCreate && patientcard != null) {
                    preVisitData(patientcard);
                    // An attached doctor narrows the list to that one doctor, clearing whatever
                    // preVisitData took from the card, and hides the add button.
                    if (Util.isNotNull(checkDoctor)) {
                        doctorList.clear();
                        doctorList.add(checkDoctor);
                        ed_visit_doctor_add.setVisibility(View.INVISIBLE);
                    }
                    // Rebuilt after preVisitData, which can replace doctorList, so the adapter is
                    // given the list as it now stands.
                    doctorAdapter = new DoctorAdapter(this, doctorList, false, ed_visit_doctor_add);

            }
        }
        lv_doctor.setAdapter(doctorAdapter);
        UIUtil.setListViewHeight(lv_doctor);
        lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //查看医生详细信息
                Intent intent = new Intent(HospialAndDoctorActivity.this, DoctorActivity.class);
                // The tapped doctor travels to DoctorActivity through the cache entry
                // "doctorBean", not the intent; the edited doctor is read back from the same entry
                // in onActivityResult.
                VisitDoctorBean bean = doctorList.get(position);
                String doctorBean = DataUtil.objectToJSON(bean);
                aCache.put("doctorBean", doctorBean);
                intent.putExtra("isCreate", UPDATE);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush and Umeng session tracking are paired here and in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        // 友盟统计页面流程
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        // 友盟统计页面流程
    }

    //获取数据
    public void getData() {
        // Kept in a field because the save branch checks it for emptiness after this call.
        hospitalName = ed_visit_hospital.getText().toString();
        String hospitalAddress = ed_visit_address.getText().toString();
        String hospitalPhone = ed_visit_phone.getText().toString();
        // This check must run before setHospitalAddress below; afterwards the card holds the typed
        // address and the comparison would always match. Example: stored "A", typed "A" sets need;
        // typed "B" leaves it as it was.
        if(!isCreate){
            if(hospitalAddress.equals(patientcard.getHospitalAddress())){
                need = true;
            }
        }
        // After a search, an address left exactly as the search returned it also keeps the
        // searched coordinates.
        if(!isCreate && is_search){
            if(hospitalAddress.equals(search_address)){
                need = true;
            }
        }
        patientcard.setIdAppointment(appiontId);
        patientcard.setHospitalName(hospitalName);
        patientcard.setHospitalAddress(hospitalAddress);
        patientcard.setHospitalPhone(hospitalPhone);
        // The card carries the current doctor list, so the create request receives the doctors
        // together with the card.
        patientcard.setDoctorsList(doctorList);
    }

    public void updateHospital(){
        // Coordinates default to empty strings, so an address typed by hand is saved without a
        // position; only when need is set are the card's lat and lng sent. The reply arrives in
        // onDataPulled under the update tag.
        Map<String, Object> map = new HashMap<>();
        map.put("idPatientCard",idPatientCard);
        map.put("patientCardNum",patientcard.getPatientCardNum());
        map.put("hospitalName",patientcard.getHospitalName());
        map.put("hospitalAddress",patientcard.getHospitalAddress());
        map.put("hospitalPhone",patientcard.getHospitalPhone());
        map.put("hospitalLng","");
        map.put("hospitalLat","");
        if(need){
            map.put("hospitalLng",patientcard.getHospitalLng());
            map.put("hospitalLat",patientcard.getHospitalLat());
        }
        // Wrapping the map in a JSONObject gives the request body as a JSON string.
        JSONObject jsonObject = new JSONObject(map);
        visitMangePresenter.updateVisiteMange(this,RequestUrl.updateVisiteMangeUrl,jsonObject.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_visit_return:
                // Result 2 is what every leaving path returns to the caller, including back and
                // the successful saves.
                setResult(2);
                finish();
                break;
            case R.id.img_visit_hospital_search:
                //医院信息搜索地址选择
                Intent intent = new Intent(this, SearchMedicalActivity.class);
                // Set before the search starts, so from now on getData also compares the address
                // against the searched one.
                this.is_search = true;
                intent.putExtra("from", 2);
                startActivityForResult(intent, 0);
                break;
            case R.id.ed_visit_doctor_add:
                //添加医生
                Intent intentDoctor = new Intent(this, DoctorActivity.class);
                // The same extra is written again below and the last write wins: with a card,
                // known from the intent or from update mode, DoctorActivity gets CREATE plus the
                // card id; in create mode it gets SAVE.
                intentDoctor.putExtra("isCreate", SAVE);
                if (hasTreatCard) {
                    intentDoctor.putExtra("isCreate", CREATE);
                    intentDoctor.putExtra("idPatientCard", idPatientCard);
                } else if (!hasTreatCard && isCreate) {
                    intentDoctor.putExtra("isCreate", SAVE);
                } else if (!hasTreatCard && !isCreate) {
                    intentDoctor.putExtra("isCreate", CREATE);
                    intentDoctor.putExtra("idPatientCard", idPatientCard);
                }
                startActivityForResult(intentDoctor, 0);
                break;
            case R.id.tv_visite_save:
                //保存
                getData();
                if (hasTreatCard) {
                    //有就诊卡
                    int idDoctors = 0;
                    // The last checked doctor wins. Example: A id 5 unchecked, B id 8 checked
                    // gives idDoctors 8; with nothing checked it stays 0.
                    for (VisitDoctorBean visitDoctorBean : doctorList) {
                        if (visitDoctorBean.isCheck) {
                            idDoctors = visitDoctorBean.getIdDoctors();
                        }
                    }
                    // Saving needs at least a hospital name or a chosen doctor.
                    if (idDoctors == 0 && TextUtils.isEmpty(hospitalName)) {
                        UIUtil.toast(this, "请输入医院或医生信息", true);
                    } else {
                        // The card update always goes out here; the doctor save is added only when
                        // a doctor is checked.
                        updateHospital();
                        if (idDoctors != 0) {
                            presenter.saveDoctor(this, RequestUrl.saveDoctorUrl, this.appiontId, idDoctors);
                        } else {
                            // With no doctor checked, the cached appointment drops its doctor so
                            // the caller no longer sees one.
                            String appointment = aCache.getAsString("Appointment");
                            AppointmentBean appointmentBean = gson.fromJson(appointment,
                                    new TypeToken<AppointmentBean>() {
                                    }.getType());
                            appointmentBean.setDoctors(null);
                            aCache.put("Appointment",gson.toJson(appointmentBean).toString());
                        }
                    }
                } else {
                    if (doctorList.size() == 0 && TextUtils.isEmpty(hospitalName)) {
                        UIUtil.toast(this, "请输入医院或医生信息", true);
                    } else {
                        // Create mode sends card and doctors in one request;
                        // createHospitalAndDoctorFinish then refetches the appointment.
                        if (isCreate == true) {
                            presenter.createHospitalAndDoctor(this,RequestUrl.createVisiteMangeUrl, patientcard);
                        } else {
                            updateHospital();
                            // Only the first doctor in the list is linked to the appointment.
                            if(doctorList.size() > 0){
                                VisitDoctorBean vistDoctor = doctorList.get(0);
                                int idDoctors = vistDoctor.getIdDoctors();
                                presenter.saveDoctor(this, RequestUrl.saveDoctorUrl, this.appiontId, idDoctors);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(2);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by result code alone, as every request here uses code 0. Code 1
        // carries hospital search data; codes 2 and 3 bring a doctor through the cache entry
        // "doctorBean".
        if (resultCode == 1) {
            //医院搜索返回信息显示
            String hospitalName = data.getStringExtra("hopspitalName");
            //获取医院地址，显示到指定位置上
            search_address = data.getStringExtra("hospitalAddress");
            ed_visit_hospital.setText(hospitalName);
            ed_visit_address.setText(search_address);
            //获取经纬度
            String lat = data.getStringExtra("lat");
            String lng = data.getStringExtra("lng");
            // The searched coordinates go onto the card at once; getData decides later whether
            // updateHospital sends them.
            patientcard.setHospitalLat(lat);
            patientcard.setHospitalLng(lng);
        } else if (resultCode == 2 || resultCode == 3) {
            String doctorBean = aCache.getAsString("doctorBean");
            VisitDoctorBean visitdoctorBean = gson.fromJson(doctorBean,
                    new TypeToken<VisitDoctorBean>() {
                    }.getType());

            // With a card, the returned doctor is added and becomes the only checked one, so the
            // save uses it.
            if (resultCode == 2 && hasTreatCard) {
                for (VisitDoctorBean DoctorBean : doctorList) {
                    DoctorBean.isCheck = false;
                }
                visitdoctorBean.isCheck = true;
                doctorList.add(visitdoctorBean);
            } else if (resultCode == 2 && !hasTreatCard) {
                // Without a card the list keeps just the returned doctor, and the add button is
                // hidden.
                ed_visit_doctor_add.setVisibility(View.GONE);
                doctorList.clear();
                doctorList.add(visitdoctorBean);
            } else if (resultCode == 3) {
                // Code 3 copies name, department and level onto each listed doctor with the same
                // id; a doctor not in the list changes nothing.
                if (doctorList.size() > 0) {
                    for (int i = 0; i < doctorList.size(); i++) {
                        VisitDoctorBean DoctorBean = doctorList.get(i);
                        if (visitdoctorBean.getIdDoctors() == DoctorBean.getIdDoctors()) {
                            DoctorBean.setDoctorName(visitdoctorBean.getDoctorName());
                            DoctorBean.setDoctorDepartment(visitdoctorBean.getDoctorDepartment());
                            DoctorBean.setDoctorLevel(visitdoctorBean.getDoctorLevel());
                        }
                    }
                }
            }
            doctorAdapter.Update(doctorList);
            UIUtil.setListViewHeight(lv_doctor);
        }

    }

    @Override
    public void createHospitalAndDoctorFinish(boolean isSuccess, AppointmentBean appointmentBean) {
        // On success the appointment is fetched again by id, and getAppointment caches it and
        // closes.
        if (!isSuccess) {
            UIUtil.toast(this, "保存医院、医生失败", false);
        } else {
            presenter.getAppoint(this, RequestUrl.getAppointUrl, appiontId);
        }
    }
    @Override
    public void getAppointment(boolean isSuccess, AppointmentBean appointmentBean) {
        if (isSuccess) {
            // The fresh appointment replaces the cached one, so the caller reads the saved card
            // and doctor.
            aCache.put("Appointment", new Gson().toJson(appointmentBean).toString());
            setResult(2);
            finish();
        } else {
            UIUtil.toast(this, "网络异常，请稍后重试", false);
        }
    }

    @Override
    public void onDataPulled(String tag, boolean isSuccess, Object result) {
        if (tag.equals(getVisitMange_TAG)) {
            if(isSuccess){
                // The loaded card replaces the field, so later updates start from the server copy,
                // including its coordinates. A reply with no card keeps the current one.
                if(Util.isNotNull(result)){
                    patientcard = (VisitMangeBean) result;
                    preVisitData(patientcard);
                }
            }else {
                UIUtil.toast(this, "获取就诊卡信息失败", false);
            }
        } else if(tag.equals(updateVisitMange_TAG)){
            if(isSuccess){
                // The server's card replaces the local one and is copied into the cached
                // appointment, when one is cached.
                patientcard = (VisitMangeBean) result;
                //更新APointment中的patientCard
                String appointment = aCache.getAsString("Appointment");
                if(!Util.isNull(appointment)){
                    AppointmentBean appointmentBean = gson.fromJson(appointment,
                            new TypeToken<AppointmentBean>(){}.getType());
                    appointmentBean.setPatientcard(patientcard);
                    aCache.put("Appointment",gson.toJson(appointmentBean).toString());
                }
                for (VisitDoctorBean visitDoctorBean : doctorList) {
                    if (visitDoctorBean.isCheck) {
                        ischeck = true;
                    }
                }
                UIUtil.toast(this, "保存成功", true);
                // Closing waits 3 * 1000 = 3000 ms after the toast, then returns result 2.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(2);
                        finish();
                    }
                }, 3*1000);

            }else{
                UIUtil.toast(this, "更新就诊卡信息失败", false);
            }
        }

    }

    /**
     * Required by the presenter callback; nothing is done with this reply here.
     */
    @Override
    public void dataPullFinish(boolean isSuccess, AppointmentBean appointmentBean) {

    }

    /**
     * Null text becomes an empty string, so each field is always cleared or filled.
     */
    private void preVisitData(VisitMangeBean bean) {
        ed_visit_hospital.setText(bean.getHospitalName() == null ? "" : bean.getHospitalName());
        ed_visit_phone.setText(bean.getHospitalPhone() == null ? "" : bean.getHospitalPhone());
        ed_visit_address.setText(bean.getHospitalAddress() == null ? "" : bean.getHospitalAddress());
        if (Util.isNotNull(bean.getDoctorsList())) {
            // The card's doctors replace doctorList, and the one whose id matches the
            // appointment's doctor is marked checked.
            doctorList = bean.getDoctorsList();
            if (checkDoctor != null) {
                for (VisitDoctorBean visitDoctorBean : doctorList) {
                    if (visitDoctorBean.getIdDoctors() == checkDoctor.getIdDoctors()) {
                        visitDoctorBean.isCheck = true;
                    }
                }
            }
            doctorAdapter.Update(bean.getDoctorsList());
            UIUtil.setListViewHeight(lv_doctor);
        } else {
            // Without doctors on the card the list starts empty.
            doctorList = new ArrayList<>();
        }
    }
}
