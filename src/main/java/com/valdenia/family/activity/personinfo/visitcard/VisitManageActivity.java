/*
 * Edits one patient visit card (card number, hospital name, address, phone and a list of doctors),
 * either as a new record or as an existing one, as chosen by the "isCreate" extra. Existing data
 * comes from the ACache entry "VisitModel" when it is present, and otherwise from a presenter
 * request whose reply arrives in onDataPulled under a string tag. Hospital search and doctor
 * editing run as child activities; onActivityResult reads their results by result code, and doctor
 * data travels through the cache key "doctorBean" rather than the intent. Saving builds the bean
 * with getData, which also sets the need flag that decides whether coordinates are sent, and then
 * calls create or update on the presenter.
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
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.adapter.VisitDoctorAdapter;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.VisitDoctorBean;
import com.valdenia.family.bean.VisitMangeBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.VisitMangePresenter;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import simplecache.ACache;

public class VisitManageActivity extends BaseActivity implements View.OnClickListener,
        UserLoginDialog.UserLoginDialogCallBack, VisitMangePresenter.CallBack {
    private ImageView im_sreach;
    private EditText ed_vivit_hospital;
    private EditText ed_vivit_address;
    private EditText ed_vivit_phone;
    private EditText ed_vivit_card;
    private ImageView im_back;
    private TextView tv_save;
    private VisitMangePresenter presenter;
    SharePreferenceUtil mSharePreferenceUtil;
    /**
     * Card id used to fetch and update an existing card and handed to DoctorActivity when adding
     * in edit mode; 0 when the extra is absent.
     */
    private int idPatientCard;

    private int idAppointment;
    private LoadingDialog dialog;
    private ACache mCache;
    private VisitDoctorAdapter adapter;
    private ListView lv_doctor;
    private ImageView im_add;
    /**
     * Backing list for the doctor rows; add, edit and delete change it in place and then push it
     * to the adapter with update.
     */
    private ArrayList<VisitDoctorBean> models = new ArrayList<VisitDoctorBean>();
    private Boolean isCreate = true;
    /**
     * onDataPulled picks its branch by comparing the incoming tag with these four strings.
     */
    private final String getVisitMange_TAG = "getVisitMangeRequest";
    private final String createVisitMange_TAG = "createVisitMangeRequest";
    private final String updateVisitMange_TAG = "updateVisitMangeRequest";
    private final String deleteDoctor_TAG = "deleteDoctorRequest";
    private int userId;
    private VisitMangeBean bean = new VisitMangeBean();
    private Gson gson = new Gson();
    private final int CREATE = 1;
    private final int UPDATE = 2;
    private final int SAVE = 3;
    private View.OnClickListener onDeleteLisenter;
    /**
     * When true, a successful create links the new card to idAppointment instead of closing after
     * a delay.
     */
    private boolean isFromvisitelist = false;
    /**
     * Address returned by the last hospital search; getData compares the edited address with it.
     */
    private String search_address;
    private boolean is_search = false;
    /**
     * Only getData writes this, and only to true; the save path reads it to decide whether
     * latitude and longitude are sent or blanked.
     */
    private boolean need = false;
    private boolean isexample;//是否是示例病历

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitmange);
        SysApplication.getInstance().addActivity(this);
        mSharePreferenceUtil = new SharePreferenceUtil(VisitManageActivity.this, "");
        // initData must come first because initView reads isCreate and isexample.
        initData();
        initView();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        isFromvisitelist = bundle.getBoolean("isFromvisitelist", false);
        idAppointment = bundle.getInt("idAppointment", 0);
        // There is no default here, so when the extra is missing getBoolean gives false and the
        // screen opens in edit mode.
        isCreate = bundle.getBoolean("isCreate");
        idPatientCard = bundle.getInt("idPatientCard", 0);
        userId = bundle.getInt("userId", 0);
        isexample = bundle.getBoolean("isexample", false);
    }

    private void initView() {
        mCache = ACache.get(this);
        dialog = new LoadingDialog(this);
        presenter = new VisitMangePresenter(this);
        ed_vivit_card = (EditText) findViewById(R.id.ed_vivit_card);
        ed_vivit_hospital = (EditText) findViewById(R.id.ed_vivit_hospital);
        ed_vivit_address = (EditText) findViewById(R.id.ed_vivit_address);
        ed_vivit_phone = (EditText) findViewById(R.id.ed_vivit_phone);
        im_sreach = (ImageView) findViewById(R.id.im_sreach);
        im_add = (ImageView) findViewById(R.id.im_add);
        im_back = (ImageView) findViewById(R.id.im_back);
        lv_doctor = (ListView) findViewById(R.id.lv_doctor);
        tv_save = (TextView) findViewById(R.id.tv_save);
        im_sreach.setOnClickListener(this);
        im_add.setOnClickListener(this);
        im_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // The adapter receives the models list; its doctorModel field is later read back as the
        // current doctor list.
        adapter = new VisitDoctorAdapter(VisitManageActivity.this, models, isexample);
        lv_doctor.setAdapter(adapter);
        lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent(VisitManageActivity.this, DoctorActivity.class);
                VisitDoctorBean model = adapter.doctorModel.get(position);
                VisitDoctorBean detailModel = model;
                String model1 = DataUtil.objectToJSON(detailModel);
                // The tapped doctor is passed to DoctorActivity as JSON in the cache, not in the
                // intent; the int extra 2 marks editing an existing row.
                mCache.put("doctorBean", model1);
                intent1.putExtra("isCreate", 2);
                startActivityForResult(intent1, 0);
            }
        });


        // In edit mode a cached "VisitModel" JSON takes priority, and the network request is made
        // only when that entry is missing.
        if (!isCreate) {
            if (Util.isNotNull(mCache.getAsString("VisitModel"))) {
                bean = gson.fromJson(mCache.getAsString("VisitModel"), new TypeToken<VisitMangeBean>() {
                }.getType());
                preVisitData(bean);
            } else {
                dialog.show();
                presenter.getVisiteMange(this, RequestUrl.getVisiteMangeUrl, idPatientCard);
            }
        }

        // An example card is read-only: the inputs and the search button are disabled, and save
        // and add are hidden. This runs after the data has been loaded.
        if (isexample) {
            tv_save.setVisibility(View.GONE);
            ed_vivit_card.setEnabled(false);
            ed_vivit_hospital.setEnabled(false);
            ed_vivit_address.setEnabled(false);
            ed_vivit_phone.setEnabled(false);
            im_sreach.setEnabled(false);
            im_add.setEnabled(false);
            im_add.setVisibility(View.GONE);

        }
    }

    /**
     * Null text fields become empty strings so setText never shows "null"; the doctor list is
     * replaced only when Util.isNotNull accepts it.
     */
    private void preVisitData(VisitMangeBean bean) {
        ed_vivit_hospital.setText(bean.getHospitalName() == null ? "" : bean.getHospitalName());
        ed_vivit_phone.setText(bean.getHospitalPhone() == null ? "" : bean.getHospitalPhone());
        ed_vivit_card.setText(bean.getPatientCardNum() == null ? "" : bean.getPatientCardNum());
        ed_vivit_address.setText(bean.getHospitalAddress() == null ? "" : bean.getHospitalAddress());
        if (Util.isNotNull(bean.getDoctorsList())) {
            // models is pointed at the loaded list so that later add, edit and delete act on the
            // loaded doctors.
            models = bean.getDoctorsList();
            adapter.update(bean.getDoctorsList());
            UIUtil.setListViewHeight(lv_doctor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is a hospital search; latitude and longitude go onto the bean at once but
        // are sent only if need becomes true on save.
        if (resultCode == 1) {
            String hospitalName = data.getStringExtra("hopspitalName");
            search_address = data.getStringExtra("hospitalAddress");
            String lat = data.getStringExtra("lat");
            bean.setHospitalLat(lat);
            String lng = data.getStringExtra("lng");
            bean.setHospitalLng(lng);
            ed_vivit_hospital.setText(hospitalName);
            ed_vivit_address.setText(search_address);
        } else {
            // The other result codes read the doctor from the cache: 2 appends a new row and 3
            // overwrites matching rows. Any other code does nothing.
            if (Util.isNotNull(mCache.getAsString("doctorBean"))) {
                VisitDoctorBean doctorBean = gson.fromJson(mCache.getAsString("doctorBean"), new TypeToken<VisitDoctorBean>() {
                }.getType());
                if (resultCode == 2) {
                    if (Util.isNotNull(doctorBean)) {
                        models.add(doctorBean);
                        adapter.update(models);
                        UIUtil.setListViewHeight(lv_doctor);
                    }
                } else if (resultCode == 3) {
                    if (Util.isNotNull(doctorBean)) {
                        // Every row whose id equals the returned id is updated. For example, with
                        // rows whose ids are [5, 7] and a returned id of 7, only the second row's
                        // fields are overwritten.
                        for (int i = 0; i < models.size(); i++) {
                            if (models.get(i).getIdDoctors() == doctorBean.getIdDoctors()) {
                                models.get(i).setIdPatientCard(doctorBean.getIdPatientCard());
                                models.get(i).setDoctorDepartment(doctorBean.getDoctorDepartment());
                                models.get(i).setDoctorLevel(doctorBean.getDoctorLevel());
                                models.get(i).setDoctorName(doctorBean.getDoctorName());
                                models.get(i).setIdDoctors(doctorBean.getIdDoctors());
                            }
                        }
                        adapter.update(models);
                        UIUtil.setListViewHeight(lv_doctor);
                    }
                }

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.im_sreach:
                // is_search lets getData, in edit mode, accept the searched address as a reason to
                // send coordinates.
                is_search = true;
                Intent intent = new Intent(this, SearchMedicalActivity.class);
                intent.putExtra("from", 2);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_save:
                bean = getData();
                // The card number is the only required field; nothing is sent without it.
                if (Util.isNull(bean.getPatientCardNum())) {
                    UIUtil.toast(this, "请填写就诊卡号", false);
                } else {
                    // The loading dialog is shown before the branch, including the path that opens
                    // the login dialog instead of sending.
                    dialog.show();
                    if (isCreate) {
                        bean.setUserId(userId);
                        // When creating, coordinates are blanked unless getData found the address
                        // unchanged from the searched one.
                        if (!need) {
                            bean.setHospitalLat("");
                            bean.setHospitalLng("");
                        }
                        // A stored user id in preferences means the user is logged in. Without it,
                        // a login dialog with code 4 opens, and dialogDismissLisenter sends the
                        // create.
                        if(!TextUtils.isEmpty(mSharePreferenceUtil.getUserId())){
                            presenter.createVisiteMange(this, RequestUrl.createVisiteMangeUrl, bean);
                        }else{
                            UserLoginDialog userLoginDialog = new UserLoginDialog(this,this, 4);
                            userLoginDialog.show();
                        }

                    } else {
                        // Update sends a flat JSON object built from the card id and text fields;
                        // the doctor list is not part of this payload.
                        Map<String, Object> map = new HashMap<>();
                        map.put("idPatientCard", idPatientCard);
                        map.put("patientCardNum", bean.getPatientCardNum());
                        map.put("hospitalName", bean.getHospitalName());
                        map.put("hospitalAddress", bean.getHospitalAddress());
                        map.put("hospitalPhone", bean.getHospitalPhone());
                        // Coordinates default to empty strings and are replaced only when need is
                        // true.
                        map.put("hospitalLng", "");
                        map.put("hospitalLat", "");
                        if (need) {
                            map.put("hospitalLng", bean.getHospitalLng());
                            map.put("hospitalLat", bean.getHospitalLat());
                        }
                        JSONObject jsonObject = new JSONObject(map);
                        presenter.updateVisiteMange(this, RequestUrl.updateVisiteMangeUrl, jsonObject.toString());
                    }
                }

                break;
            case R.id.im_add:
                Intent intent1 = new Intent(this, DoctorActivity.class);
                // A new card has no id yet, so mode 3 is sent without idPatientCard. Edit mode
                // sends 1 together with the card id.
                if (isCreate) {
                    intent1.putExtra("isCreate", 3);
                } else {
                    intent1.putExtra("isCreate", 1);
                    intent1.putExtra("idPatientCard", idPatientCard);
                }
                startActivityForResult(intent1, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the trimmed inputs and the adapter's doctor list into the shared bean field and
     * returns that same object, so callers and later reads see the same instance.
     */
    public VisitMangeBean getData() {
        String address = ed_vivit_address.getText().toString().trim();
        String name = ed_vivit_hospital.getText().toString().trim();
        String phone = ed_vivit_phone.getText().toString().trim();
        String cardnum = ed_vivit_card.getText().toString().trim();
        ArrayList<VisitDoctorBean> doctorList = adapter.doctorModel;
        // coordinates are only sent when the address still matches a searched or stored one
        if (isCreate && address.equals(search_address)) {
            need = true;
        }
        // This comparison uses the bean's stored address before the overwrite below, so the order
        // of these steps matters; for example, a loaded address "A" left as "A" sets need.
        if (!isCreate && address.equals(bean.getHospitalAddress())) {
            need = true;
        }
        if (!isCreate && is_search && address.equals(search_address)) {
            need = true;
        }
        bean.setHospitalAddress(address);
        bean.setHospitalName(name);
        bean.setHospitalPhone(phone);
        bean.setPatientCardNum(cardnum);
        bean.setDoctorsList(doctorList);


        return bean;
    }

    /**
     * Builds a confirm-then-delete listener for one row; each call replaces the onDeleteLisenter
     * field, so the listener to use is the one returned.
     */
    public View.OnClickListener onDeleteLisenter(final int position) {
        onDeleteLisenter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local dialog hides the loading-dialog field of the same name inside these
                // listeners.
                final CommonDialog dialog = new CommonDialog(VisitManageActivity.this, "", getResources().getString(R.string.del_visit_doctor), "取消", "确定");
                dialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured when the listener is built, but models is read
                        // at click time. An id of 0 marks a doctor never saved to the server, so
                        // it is removed locally without a request.
                        int idDoctors = models.get(position).getIdDoctors();
                        if (idDoctors != 0) {
                            presenter.deleteDoctor(VisitManageActivity.this, RequestUrl.deleteDoctorUrl, idDoctors, position);
                        } else {
                            models.remove(position);
                            adapter.update(models);
                            UIUtil.setListViewHeight(lv_doctor);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
        return onDeleteLisenter;
    }

    @Override
    public void onDataPulled(String tag, boolean isSuccess, Object result) {
        // The loading dialog is dismissed for every tag, before the branch, including failures.
        dialog.dismiss();
        if (tag.equals(getVisitMange_TAG)) {
            if (isSuccess && Util.isNotNull(result)) {
                bean = (VisitMangeBean) result;
                if (Util.isNotNull(bean)) {
                    preVisitData(bean);
                }

            } else
                UIUtil.toast(this, "获取就诊卡信息失败", false);
        } else if (tag.equals(createVisitMange_TAG)) {
            if (isSuccess) {
                // When not opened from the list, a success toast is shown and the screen finishes
                // after 2000 ms. When opened from the list, the new card's id from the result is
                // linked to the appointment, and dataPullFinish handles the reply.
                if (!isFromvisitelist) {
                    UIUtil.toast(this, "就诊卡保存成功", true);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else {
                    bean = (VisitMangeBean) result;
                    int idPatientCard = bean.getIdPatientCard();
                    String url = RequestUrl.saveTreateCardUrl;
                    presenter.relateAppiont(this, url, idPatientCard, idAppointment);
                }

            } else
                UIUtil.toast(this, "创建就诊卡信息失败", false);
        } else if (tag.equals(updateVisitMange_TAG)) {
            if (isSuccess) {
                UIUtil.toast(this, "就诊卡保存成功", true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            } else
                UIUtil.toast(this, "更新就诊卡信息失败", false);
        } else if (tag.equals(deleteDoctor_TAG)) {
            if (isSuccess) {
                // The result is unboxed as the row position to remove, and the row is removed from
                // models only after the server reports success.
                int position = (int) result;
                UIUtil.toast(this, "删除成功", true);
                models.remove(position);
                adapter.update(models);
                UIUtil.setListViewHeight(lv_doctor);
            } else
                UIUtil.toast(this, "删除失败", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics lifecycle hooks are paired with the matching calls in onPause.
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
    public void dataPullFinish(boolean isSuccess, AppointmentBean appointmentBean) {
        if (isSuccess) {
            mCache.put("Appointment", new Gson().toJson(appointmentBean).toString());
            setResult(2);
            finish();
        } else {
            UIUtil.toast(this, "网络讲求失败，请稍后重试。", false);
        }
    }

    @Override
    public void dialogDismissLisenter(int fromWaht) {
        // Code 4 is the value given to UserLoginDialog on save. The stored user id replaces the
        // extra's value, or becomes 0 when empty, and then the bean prepared on save is created.
        if(fromWaht == 4){
            int userId=0;
            if(!TextUtils.isEmpty(mSharePreferenceUtil.getUserId())) {
                // Integer.parseInt throws NumberFormatException if the stored id is not a decimal
                // integer.
                userId = Integer.parseInt(mSharePreferenceUtil.getUserId());
            }
            bean.setUserId(userId);
            presenter.createVisiteMange(this, RequestUrl.createVisiteMangeUrl, bean);
        }
    }
}
