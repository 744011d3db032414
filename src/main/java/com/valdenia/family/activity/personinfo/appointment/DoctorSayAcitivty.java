/*
 * Shows and edits a doctor's advice for one appointment: a text field plus a grid of photos. In
 * example mode the screen is read-only. Image keys are kept in grid order in `list`, and each key
 * maps to its item in `mapGridViewItem`. New photos arrive through the chooser and
 * onActivityResult. An existing record comes from the ACache entry under Appointment_DoctorSay or
 * from DoctorSayPresenter, whose replies come back tagged through onDoctorSayDataPulled. Saving or
 * going back writes the advice as JSON to ACache under DoctorSayAcitivty_key and sets result code
 * 4 for the caller.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.adapter.DoctorGridViewAdapter;
import com.valdenia.family.adapter.DoctorGridViewItem;
import com.valdenia.family.bean.DoctoradviceBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.lisenter.ChooseImageLisenter;
import com.valdenia.family.presenter.DoctorSayPresenter;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.CommonGridView;
import com.valdenia.family.view.ImageDialog;
import com.valdenia.family.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import simplecache.ACache;

/**
 * 医生建议
 */
public class DoctorSayAcitivty extends BaseActivity implements View.OnClickListener, DoctorSayPresenter.CallBack {

    /**
     * Cache key where the saved advice JSON is written, both after a successful save and when Back
     * is used in edit mode.
     */
    public static String DoctorSayAcitivty_key = "DoctorSayAcitivty_doectorSaybean";
    private ImageView iv_back;
    private TextView tv_title, tv_title_one, tv_title_two, tv_save, tv_remind;
    private CommonGridView gridView;
    private EditText et_content;
    private DoctorGridViewAdapter gridViewAdapter;
    /**
     * Image keys in grid order. Every key here must have an entry in mapGridViewItem, so both
     * collections are always changed together.
     */
    public ArrayList<String> list = new ArrayList<>();
    public HashMap<String, DoctorGridViewItem> mapGridViewItem = new HashMap<>();
    /**
     * Fixed for the life of the activity, so the image chooser and onActivityResult agree on the
     * same temporary capture file.
     */
    private final String localTempImageFileName = ImageUtil.getImageName();
    private LoadingDialog loadingDialog;
    private DoctorSayPresenter doctorPresenter;
    /**
     * Only index 1 is read, as the second title; tv_title_one is hidden, so index 0 is never
     * shown.
     */
    private final String[] doctorRes = {"", "上传医嘱单"};
    private DoctoradviceBean bean = new DoctoradviceBean();
    /**
     * True means save creates a new record and Back writes nothing to the cache. False means an
     * existing record is loaded from cache or server, and save updates it.
     */
    boolean isCreate = false;
    private Gson gson = new Gson();
    private int idAppointment;
    int userId;
    public static String Appointment_DoctorSay = "Appointment_DoctorSay";
    /**
     * Options of the failed-upload dialog: index 0 retries the upload, 1 removes the image, 2 only
     * closes the dialog.
     */
    public static String[] uploadFail = {"重新上传", "移除", "取消"};
    private ACache aCache;
    private ImageView iv_nonetwork;
    LinearLayout llv_edit, llv_reLoad;
    ScrollView sv_info;
    /**
     * Items whose keys are sent as doctoradviceimgs in an update request. This class only reads
     * from and removes from this list.
     */
    public List<DoctorGridViewItem> updateImgList = new ArrayList<>();
    /**
     * Blocks a second save while one is pending. It is reset on a validation failure, while an
     * upload is running, or when the save fails. It stays true after success because the activity
     * then finishes.
     */
    Boolean isSaving = false;
    Boolean isExample = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_doctor_say);
        SysApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        aCache = ACache.get(this);
        loadingDialog = new LoadingDialog(this);
        // The launching Intent must carry extras; getExtras() is dereferenced directly for all
        // four values.
        isExample = getIntent().getExtras().getBoolean("isExample");
        idAppointment = getIntent().getExtras().getInt("idAppointment");
        doctorPresenter = new DoctorSayPresenter(this);
        userId = getIntent().getExtras().getInt("userId");
        isCreate = getIntent().getExtras().getBoolean("isCreate");
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title_one = (TextView) findViewById(R.id.tv_title_one);
        tv_title_two = (TextView) findViewById(R.id.tv_title_two);
        gridView = (CommonGridView) findViewById(R.id.gv_dialog_doc);
        et_content = (EditText) findViewById(R.id.et_content_doc);
        tv_save = (TextView) findViewById(R.id.tv_save);
        sv_info = (ScrollView) findViewById(R.id.sv_info);
        llv_edit = (LinearLayout) findViewById(R.id.llv_edit);
        llv_reLoad = (LinearLayout) findViewById(R.id.llv_reLoad);
        iv_nonetwork = (ImageView) findViewById(R.id.iv_nonetwork);
        BitmapDrawable bd_nonetwork = ImageUtil.getBitmap(this, R.drawable.no_wifi_s);
        iv_nonetwork.setImageDrawable(bd_nonetwork);
        tv_remind = (TextView) findViewById(R.id.tv_remind);
        iv_back.setOnClickListener(this);
        // In example mode the save button is hidden and the text cannot be edited. The retry image
        // and edit area get no click listener.
        if(isExample){
            tv_save.setVisibility(View.GONE);
            et_content.setEnabled(false);
            et_content.setInputType( InputType.TYPE_NULL);
            et_content.setOnKeyListener(null);
        }else{
            tv_save.setOnClickListener(this);
            iv_nonetwork.setOnClickListener(this);
            llv_edit.setOnClickListener(this);
        }
        tv_remind.setVisibility(View.GONE);
        // Builds the grid adapter before any data arrives, so onActivityResult always has an
        // adapter, even when creating a new record.
        pre(doctorRes, "医生建议", getResources().getString(R.string.hint_doctor_advice));
        // For an existing record, cached JSON is tried first. The server is asked only when the
        // cache is empty or parses to null.
        if (!isCreate) {
            String diseasedesc = aCache.getAsString(Appointment_DoctorSay);
            if (Util.isNotNull(diseasedesc)) {
                bean = gson.fromJson(diseasedesc, new TypeToken<DoctoradviceBean>() {
                }.getType());
                if (Util.isNull(bean)) {
                    loadingDialog.show();
                    doctorPresenter.getDoctorSay(this, RequestUrl.getDoctorSayUrl, idAppointment);
                } else {
                    preData();
                }
            } else {
                loadingDialog.show();
                doctorPresenter.getDoctorSay(this, RequestUrl.getDoctorSayUrl, idAppointment);
            }
        }
    }

    /**
     * Hides the first title and shows titles[1] as the second title, then builds the grid.
     */
    private void pre(String[] titles, String title, String hint) {
        tv_title_one.setVisibility(View.GONE);
        tv_title_two.setText(titles[1]);
        tv_title.setText(title);
        et_content.setHint(hint);
        initGridView();
    }


    /**
     * Binds an empty or current `list` to a new adapter. In edit mode grid taps go to
     * onListViewItemCilck. The reload panel is hidden here because the data may still be loading.
     */
    public void initGridView() {
        gridViewAdapter = new DoctorGridViewAdapter(this, list, userId);
        gridViewAdapter.isExample(isExample);
        gridView.setAdapter(gridViewAdapter);
        gridViewAdapter = new DoctorGridViewAdapter(this, list, userId);
        gridViewAdapter.isExample(isExample);
        gridView.setAdapter(gridViewAdapter);
        if(!isExample){
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View views, int position, long id) {
                    onListViewItemCilck(views, position);
                }
            });
        }
        llv_reLoad.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // The iv_nonetwork case reloads the advice from the server; it is reachable only outside
        // example mode.
        switch (v.getId()) {
            case R.id.iv_back:
                Back();
                break;
            case R.id.tv_save:
                saveData();
                break;
            case R.id.llv_edit:
                setEditText(et_content);
                break;
            case R.id.iv_nonetwork:
                loadingDialog.show();
                doctorPresenter.getDoctorSay(this, RequestUrl.getDoctorSayUrl, idAppointment);
                break;
        }
    }


    /**
     * Makes the field focusable on demand and toggles the soft keyboard so the user can type right
     * away.
     */
    public void setEditText(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Drops the first updateImgList entry with the same key as the grid item; setting i to k ends
     * the loop after that match. It then asks the server to delete the image by idDoctorAdviceImg.
     * The grid position is passed along and returns as the callback result.
     */
    private void deleteImage(int position) {
        int k = updateImgList.size();
        for (int i = 0; i < k; i++) {
            if (mapGridViewItem.get(list.get(position)).getImgKey().equals(updateImgList.get(i).getImgKey())) {
                updateImgList.remove(i);
                i = k;
            }
        }
        doctorPresenter.deleteDoctorSayImg(this, RequestUrl.deleteDoctorSayImgUrl, mapGridViewItem.get(list.get(position)).getIdDoctorAdviceImg()
                , position);
    }

    /**
     * Order of checks: an upload in progress aborts first. Then the text, or at least one finished
     * image, is required. Only after that is the request map built and the loading dialog shown.
     */
    private void saveData() {
        if (!isSaving) {
            isSaving = true;
            boolean isUpload = false;
            for (int i = 0; i < list.size(); i++) {
                // Status 3 marks an image still uploading. One such image is enough to refuse the
                // save with a toast.
                if (mapGridViewItem.get(list.get(i)).getImgStatus() == 3) {
                    isUpload = true;
                }
            }
            if (!isUpload) {
                Map<String, Object> map = new HashMap<>();
                String doctorDesc = "";
                // Empty text is accepted only if some image has status 0. Example: empty text with
                // image statuses [1, 2] gives an empty tempList, so the user is told to enter
                // advice or upload a photo.
                if (Util.isNull(et_content.getText().toString().trim())) {
                    List<String> tempList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (mapGridViewItem.get(list.get(i)).getImgStatus() == 0) {
                            tempList.add(list.get(i));
                        }
                    }
                    if (tempList.size() == 0) {
                        isSaving = false;
                        UIUtil.toast(this, "请输入医生建议或者上传照片", false);
                        return;
                    }

                } else {
                    doctorDesc = et_content.getText().toString().trim();
                }
                map.put("doctorAdvice", doctorDesc);
                map.put("idAppointment", idAppointment);

                List<Map<String, Object>> lists = new ArrayList<>();
                loadingDialog.show();

                // Create sends the keys of all status-0 grid images. Update sends idDoctorAdvice
                // plus the keys in updateImgList. In both cases doctoradviceimgs is left out when
                // there is nothing to send.
                if (isCreate) {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> ImgMap = new HashMap<>();
                            if (mapGridViewItem.get(list.get(i)).getImgStatus() == 0) {
                                ImgMap.put("imgKey", mapGridViewItem.get(list.get(i)).getImgKey());
                                lists.add(ImgMap);
                            }
                        }
                        map.put("doctoradviceimgs", lists);
                    }
                    JSONObject params = new JSONObject(map);
                    doctorPresenter.createDoctorSay(this, RequestUrl.createDoctorSayUrl, params.toString());
                } else {
                    map.put("idDoctorAdvice", bean.getIdDoctorAdvice());
                    if (updateImgList.size() > 0) {
                        for (int i = 0; i < updateImgList.size(); i++) {
                            Map<String, Object> ImgMap = new HashMap<>();
                            ImgMap.put("imgKey", updateImgList.get(i).getImgKey());
                            lists.add(ImgMap);
                        }
                        map.put("doctoradviceimgs", lists);
                    }
                    JSONObject params = new JSONObject(map);
                    doctorPresenter.updateDoctorSay(this, RequestUrl.updateDoctorSayUrl, params.toString());
                }
            } else {
                isSaving = false;
                UIUtil.toast(this, "图片正在上传，请稍后", false);
            }
        }
    }

    /**
     * ImageUtil returns a map with "path" and "bitmap". A null bitmap means nothing was picked,
     * and the grid stays unchanged. A new key from getImageName(userId, 6) is appended to both
     * collections, with the same bitmap used as thumbnail and large image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Map<String, Object> map = ImageUtil.setmBitmapByActivityResult(this, requestCode, resultCode, data, localTempImageFileName);
        String uploadPath = (String) map.get("path");
        Bitmap picBitmap = (Bitmap) map.get("bitmap");
        if (picBitmap != null) {
            String objectkey = ImageUtil.getImageName(userId, 6);
            DoctorGridViewItem item = new DoctorGridViewItem();
            item.setImgKey(objectkey);
            item.setBitmap(picBitmap);
            item.setBigbitmap(picBitmap);
            item.setImagePath(uploadPath);
            list.add(objectkey);
            mapGridViewItem.put(objectkey, item);
            gridViewAdapter.update(list, objectkey);
        }
    }

    @Override
    public void onDoctorSayDataPulled(String tag, boolean isSuccess, Object result) {
        // Load reply: a null result keeps the current bean, so preData may then show the reload
        // panel.
        if (tag.equals("getDoctorRequest")) {//获取医生建议
            loadingDialog.dismiss();
            if (Util.isNotNull(result)) {
                bean = (DoctoradviceBean) result;
            }
            preData();

        } else if (tag.equals("createDoctorRequest") || tag.equals("updateDoctorRequest")) {
            loadingDialog.dismiss();
            if (isSuccess) {
                UIUtil.toast(this, "医生建议保存成功", true);
                String value;
                // A non-null server result is cached as its string. Otherwise the local bean is
                // updated with the current text and grid size and then serialized.
                if (Util.isNotNull(result)) {
                    value = result.toString();
                } else {
                    bean.setImgCount(list.size());
                    bean.setDoctorAdvice(et_content.getText().toString().trim());
                    value = DataUtil.objectToJSON(bean);
                }
                aCache.put(DoctorSayAcitivty_key, value);
                // Result code 4 tells the caller that advice was saved; the activity closes
                // through Util.Wait3SAndfinishActivity.
                setResult(4);
                Util.Wait3SAndfinishActivity(this);
            } else {
                isSaving = false;
                UIUtil.toast(this, "医生建议保存失败", false);
            }
        } else if (tag.equals("deleteDoctorSayImgRequest")) {
            if (isSuccess) {
                UIUtil.toast(this, "删除成功", true);
                String objectKey = mapGridViewItem.get(list.get((int) result)).getImgKey() + "@280w_200h.jpg";
                aCache.remove(objectKey + "_bitmap");
                // The map entry goes first because its key is read from `list` at that position,
                // and that entry is removed next.
                mapGridViewItem.remove(list.get((int) result));
                list.remove((int) result);
                gridViewAdapter.update(list);
            } else {
                UIUtil.toast(this, "删除失败", false);
            }
        }
    }

    /**
     * If the bean has no text, no id and no images while editing an existing record, the reload
     * panel replaces the content. Otherwise text and images are appended to the grid and a fresh
     * adapter is bound.
     */
    private void preData() {
        if (Util.isNull(bean.getDoctorAdvice()) && Util.isNull(bean.getIdDoctorAdvice())
                && Util.isNull(bean.getDoctoradviceimgs()) && !isCreate) {
            llv_reLoad.setVisibility(View.VISIBLE);
            sv_info.setVisibility(View.GONE);
        } else {
            if (Util.isNotNull(bean.getDoctorAdvice()))
                et_content.setText(bean.getDoctorAdvice());
            if (Util.isNotNull(bean.getDoctoradviceimgs())) {
                for (int i = 0; i < bean.getDoctoradviceimgs().size(); i++) {
                    // The bean's image list is expected to hold DoctorGridViewItem objects; each
                    // key is added to both the map and `list`.
                    DoctorGridViewItem item = (DoctorGridViewItem) bean.getDoctoradviceimgs().get(i);
                    mapGridViewItem.put(item.getImgKey(), item);
                    list.add(item.getImgKey());
                }
            }
            gridViewAdapter = new DoctorGridViewAdapter(this, list, userId);
            gridViewAdapter.isExample(isExample);
            gridView.setAdapter(gridViewAdapter);
            if(!isExample){
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View views, int position, long id) {
                        onListViewItemCilck(views, position);
                    }
                });
            }
            llv_reLoad.setVisibility(View.GONE);
            sv_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A position equal to list.size(), past the last image, opens the image chooser, and so does
     * any tap on an empty grid. Other taps act on the image's status.
     */
    public void onListViewItemCilck(View views, int position) {
        if (list.size() != 0) {
            if (position != list.size()) {
                // Status 1 opens the retry/remove dialog. Status 2 resets the item to 0, clears
                // its thumbnail and downloads it again. Status 4 does nothing. Any other status
                // opens the image viewer with a delete option.
                if (mapGridViewItem.get(list.get(position)).getImgStatus() == 1) {
                    preDialog(position, views);
                } else if (mapGridViewItem.get(list.get(position)).getImgStatus() == 2) {
                    mapGridViewItem.get(list.get(position)).setImgStatus(0);
                    mapGridViewItem.get(list.get(position)).setBitmap(null);
                    DoctorGridViewAdapter.ViewHolder holder = (DoctorGridViewAdapter.ViewHolder) views.getTag();
                    gridViewAdapter.downLoadImg(holder, mapGridViewItem.get(list.get(position)));  //下载图片
                } else if (mapGridViewItem.get(list.get(position)).getImgStatus() != 4) {
                    final DoctorGridViewItem doctorGridViewItem = mapGridViewItem.get(list.get(position));
                    final ImageDialog imageDialog = new ImageDialog(this,
                            doctorGridViewItem.getBitmap(),
                            doctorGridViewItem.getBigbitmap(),
                            userId);
                    View.OnClickListener deleteLisenter = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final CommonDialog dialog = new CommonDialog(DoctorSayAcitivty.this, "", "您确定要删除这张照片吗？", "取消", "确定");
                            dialog.setLeftClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setRightClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // An idDoctorAdviceImg of 0 means the image has no server
                                    // record, so it is removed locally only. Otherwise deletion
                                    // goes through the server and the grid changes in the
                                    // callback.
                                    if (mapGridViewItem.get(list.get(position)).getIdDoctorAdviceImg() == 0) {
                                        mapGridViewItem.remove(list.get(position));
                                        list.remove(position);
                                        gridViewAdapter.update(list);
                                        UIUtil.toast(DoctorSayAcitivty.this, "删除成功", true);
                                    } else {
                                        deleteImage(position);
                                    }
                                    imageDialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    };
                    imageDialog.setDeleteLisenter(deleteLisenter);
                    imageDialog.show();
                    // Without a large bitmap, the viewer first fetches an image URL with the
                    // user's token URL. It then loads that URL into the dialog, using the
                    // thumbnail as placeholder. The loading dialog covers the fetch.
                    if (doctorGridViewItem.getBigbitmap() == null) {
                        String tokenUrl = RequestUrl.picturedownLoadUrl + userId;
                        ImageUtil.DownLoadBigImg downLoadBigImg = new ImageUtil.DownLoadBigImg() {
                            @Override
                            public void imgUrl(String imgUrl) {
                                loadingDialog.dismiss();
                                if (Util.isNotNull(imgUrl)) {
                                    Drawable drawable = new BitmapDrawable(doctorGridViewItem.getBitmap());
                                    ImageUtil.getImageLoader(imgUrl, imageDialog.getImageView(), drawable);
                                }
                            }
                        };
                        loadingDialog.show();
                        ImageUtil.DownLoadBigImg(downLoadBigImg, this, userId + "", tokenUrl, doctorGridViewItem.getImgKey());
                    } else {
                        imageDialog.getImageView().setImageBitmap(doctorGridViewItem.getBigbitmap());
                    }
                }
            } else {
                new ChooseImageLisenter(this, localTempImageFileName).onClick(views);
            }
        } else {
            new ChooseImageLisenter(this, localTempImageFileName).onClick(views);
        }
    }

    /**
     * Dialog for an image whose upload failed. "Retry" sets status 0 and restarts the upload on
     * the tapped cell's ViewHolder. "Remove" drops the image locally without any server call.
     */
    private void preDialog(final int list_position, final View views) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.picdialog, null);
        LinearLayout llv_title = (LinearLayout) view.findViewById(R.id.llv_title);
        llv_title.setVisibility(View.GONE);
        final AlertDialog dialog = builder.create();
        ListView list_dialog = (ListView) view.findViewById(R.id.list_dg);
        list_dialog.setAdapter(new ArrayAdapter(this, R.layout.diaite_doctor_say, uploadFail));
        list_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int dialogPosition, long id) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pressed));
                if (dialogPosition == 0) {
                    mapGridViewItem.get(list.get(list_position)).setImgStatus(0);
                    DoctorGridViewAdapter.ViewHolder holder = (DoctorGridViewAdapter.ViewHolder) views.getTag();
                    gridViewAdapter.uploadImg(holder, mapGridViewItem.get(list.get(list_position)));  //重新上传
                } else if (dialogPosition == 1) {
                    mapGridViewItem.remove(list.get(list_position));
                    list.remove(list_position);
                    gridViewAdapter.update(list);
                }
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }


    /**
     * The back key routes through Back so edit-mode data reaches the cache. The method returns
     * true for every key code.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK)
            Back();
        return true;
    }

    /**
     * In edit mode, entries whose key matches a status-0 item in updateImgList are removed from
     * the grid. The remaining status-0 images are then cached with the text and result code 4 is
     * set. tempList is the same object as `list`, and iterating from the end keeps the remaining
     * indices valid while removing.
     */
    public void Back() {
        if (!isCreate) {
            ArrayList<String> tempList = list;
            int imgCount = list.size();
            for (int i = imgCount - 1; i >= 0; i--) {
                for (int k = 0; k < updateImgList.size(); k++) {
                    if (updateImgList.get(k).getImgStatus() == 0
                            && mapGridViewItem.get(tempList.get(i)).getImgKey().equals(updateImgList.get(k).getImgKey())) {
                        list.remove(i);
                        break;
                    }
                }
            }

            // Bitmaps are cleared on the shared grid items themselves before the bean is
            // serialized. Only status-0 images are counted in imgCount.
            ArrayList<DoctorGridViewItem> gridViewItems = new ArrayList<>();
            imgCount = list.size();
            for (int i = 0; i < imgCount; i++) {
                if (mapGridViewItem.get(list.get(i)).getImgStatus() == 0) {
                    mapGridViewItem.get(list.get(i)).setBitmap(null);
                    mapGridViewItem.get(list.get(i)).setBigbitmap(null);
                    gridViewItems.add(mapGridViewItem.get(list.get(i)));
                }
            }

            bean.setImgCount(gridViewItems.size());
            bean.setDoctoradviceimgs(gridViewItems);
            String value = DataUtil.objectToJSON(bean);
            aCache.put(DoctorSayAcitivty_key, value);
            setResult(4);
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case a request is still pending when the activity is
        // destroyed.
        loadingDialog.dismiss();
    }
}
