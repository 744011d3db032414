/*
 * Lets the user view or edit the diagnosis result of one appointment: a free-text description plus
 * a grid of report photos, each tagged with a category. When editing, the report is first read
 * from ACache and otherwise requested through ReportResultPresenter. All presenter answers come
 * back through onReportResultDataPulled and are told apart by a tag string. list holds image keys
 * in grid order and mapGridViewItem holds the item for each key; a grid position indexes list,
 * then the map. Saving posts a create or update request. A successful save, or Back on an existing
 * report, writes the report to ACache and sets result code 5 before finishing.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.valdenia.family.adapter.ReportGridViewAdapter;
import com.valdenia.family.adapter.ReportGridViewAdapter.ViewHolder;
import com.valdenia.family.adapter.ReportGridViewItem;
import com.valdenia.family.adapter.ReportTypeAdapter;
import com.valdenia.family.bean.ReportResultBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.lisenter.ChooseImageLisenter;
import com.valdenia.family.presenter.ReportResultPresenter;
import com.valdenia.family.presenter.ReportResultPresenter.CallBack;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.ImageUtil.DownLoadBigImg;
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
 * Implements CallBack so that every ReportResultPresenter request reports back into this activity.
 */
public class ReportAcitivty extends BaseActivity implements OnClickListener, CallBack {
    private TextView tv_title;
    private ImageView iv_back;
    private CommonGridView gridView;
    private ReportGridViewAdapter gridViewAdapter;
    private LoadingDialog loadingDialog;

    private TextView tv_save, tv_remind;
    private TextView tv_title_one, tv_title_two;
    /**
     * Image keys in grid order. The adapter is built on this same list, and grid positions index
     * it, so it has to stay in step with mapGridViewItem.
     */
    public ArrayList<String> list = new ArrayList<String>();
    /**
     * Category of the photo being picked: the chooser's row index plus one. onActivityResult reads
     * it back as the image type and as part of the key.
     */
    private int gridViewItemIndex;
    /**
     * Item for each key in list; lookups such as mapGridViewItem.get(list.get(position)) assume
     * that every key in list has an entry.
     */
    public HashMap<String, ReportGridViewItem> mapGridViewItem = new HashMap<String, ReportGridViewItem>();
    /**
     * Set once when the activity object is built and passed to every image pick, so all picks
     * share one temporary file name.
     */
    private String localTempImageFileName = ImageUtil.getImageName();
    /**
     * Only the second title is used, by pre for the grid heading.
     */
    private final String[] reportRes = {"诊断结果", "上传照片"};
    private EditText et_content;
    /**
     * Photo categories shown in the chooser. Row i gives image type i+1, so "症状表现" is type 1 and
     * "其它" is type 8; reordering changes the stored types.
     */
    public static String[] areas = {"症状表现", "门诊病历本记录", "出院病情证明书", "生化检验报告", "影像学检查报告", "医生诊断及建议", "用药及处方", "其它"};
    /**
     * Options for a failed upload. preDialog acts on row 0 (retry) and row 1 (remove); row 2 only
     * closes the dialog.
     */
    public static String[] uploadFail = {"重新上传", "移除", "取消"};
    /**
     * Cache key under which a successful save and Back write the report JSON.
     */
    public static String ReportAcitivty_key = "ReportAcitivty_Reportbean";
    /**
     * Cache key the report is read from when an existing report is opened.
     */
    public static String Appointment_ReportResult = "Appointment_ReportResult";
    LinearLayout llv_edit;
    LinearLayout llv_reLoad;
    private ImageView iv_nonetwork;
    ScrollView sv_info;
    private ACache aCache;
    /**
     * Current report, replaced by cached or fetched data and serialised back to the cache on save
     * or Back.
     */
    private ReportResultBean bean = new ReportResultBean();
    private ReportResultPresenter resultPresenter;
    private int idAppointment, userId;
    /**
     * True when no report exists yet: nothing is loaded, and saving sends a create request instead
     * of an update.
     */
    boolean isCreate = false;
    /**
     * Images sent as clinicreportimgs on save. In this class entries are only read, matched in
     * Back, or removed in deleteImage.
     */
    public List<ReportGridViewItem> updateImgList = new ArrayList<ReportGridViewItem>();
    private Gson gson = new Gson();
    /**
     * Blocks a second save while one is in flight. It is reset when validation fails, when images
     * are still uploading, or when the server reports failure.
     */
    Boolean isSaving = false;
    /**
     * Read-only mode: no save button, disabled text, no grid taps.
     */
    Boolean isExample = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_activity_report);
        SysApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        aCache = ACache.get(this);
        loadingDialog = new LoadingDialog(this);
        // Extras are read without a null check, so the launching intent has to carry a bundle.
        idAppointment = this.getIntent().getExtras().getInt("idAppointment");
        isExample = this.getIntent().getExtras().getBoolean("isExample");
        userId = this.getIntent().getExtras().getInt("userId");
        isCreate = this.getIntent().getExtras().getBoolean("isCreate");
        resultPresenter = new ReportResultPresenter(this);
        tv_title = (TextView) findViewById(R.id.slide_back_title_tv);
        iv_back = (ImageView) findViewById(R.id.slide_back_iv);
        tv_title_one = (TextView) findViewById(R.id.report_title_top_tv);
        sv_info = (ScrollView) findViewById(R.id.sv_info);
        tv_title_two = (TextView) findViewById(R.id.report_title_tv);
        gridView = (CommonGridView) findViewById(R.id.report_grid_view);
        et_content = (EditText) findViewById(R.id.report_content_et);
        tv_save = (TextView) findViewById(R.id.slide_save_tv);
        llv_edit = (LinearLayout) findViewById(R.id.llv_edit);
        llv_reLoad = (LinearLayout) findViewById(R.id.llv_reload);
        iv_nonetwork = (ImageView) findViewById(R.id.iv_nonetwork);
        BitmapDrawable bitmapDrawable = ImageUtil.getBitmap(this, R.drawable.reload_default_bg);
        iv_nonetwork.setImageDrawable(bitmapDrawable);
        tv_remind = (TextView) findViewById(R.id.text_length_remind_tv);
        iv_back.setOnClickListener(this);
        // In example mode the save button, edit area and reload image get no click listener, so
        // tapping them does nothing.
        if (isExample) {
            tv_save.setVisibility(View.GONE);
            et_content.setEnabled(false);
            et_content.setInputType(InputType.TYPE_NULL);
            et_content.setOnKeyListener(null);
        } else {
            tv_save.setOnClickListener(this);
            llv_edit.setOnClickListener(this);
            iv_nonetwork.setOnClickListener(this);
        }
        tv_remind.setVisibility(View.GONE);
        // pre binds an adapter over the still empty list, so the grid is usable before any report
        // data arrives.
        pre(reportRes, "诊断结果", getResources().getString(R.string.report));
        // For an existing report the cache is tried first. The network is used only when the cache
        // is empty or parses to null, and preData then runs from the callback.
        if (!isCreate) {
            String diseasedesc = aCache.getAsString(Appointment_ReportResult);
            if (Util.isNotNull(diseasedesc)) {
                bean = gson.fromJson(diseasedesc, new TypeToken<ReportResultBean>() {
                }.getType());
                if (Util.isNull(bean)) {
                    loadingDialog.show();
                    resultPresenter.getReport(this, RequestUrl.getReportResultUrl, idAppointment);
                } else {
                    preData();
                }
            } else {
                loadingDialog.show();
                resultPresenter.getReport(this, RequestUrl.getReportResultUrl, idAppointment);
            }
        }

    }

    /**
     * Shows the reload panel when an existing report has no description, id or images. Otherwise
     * it fills the text, appends each image to list and the map in the bean's order, and rebinds
     * the adapter.
     */
    private void preData() {
        if (Util.isNull(bean.getClinicDesc()) && Util.isNull(bean.getIdClinicReport()) && Util.isNull(bean.getClinicreportimgs()) && !isCreate) {
            llv_reLoad.setVisibility(View.VISIBLE);
            sv_info.setVisibility(View.GONE);
        } else {
            if (Util.isNotNull(bean.getClinicDesc())) {
                et_content.setText(bean.getClinicDesc());
            }
            if (Util.isNotNull(bean.getClinicreportimgs())) {
                for (int i = 0; i < bean.getClinicreportimgs().size(); i++) {
                    ReportGridViewItem item = (ReportGridViewItem) bean.getClinicreportimgs().get(i);
                    mapGridViewItem.put(item.getImgKey(), item);
                    list.add(item.getImgKey());
                }
            }
            gridViewAdapter = new ReportGridViewAdapter(this, list, userId);
            gridViewAdapter.isExample(isExample);
            gridView.setAdapter(gridViewAdapter);
            if (!isExample) {
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View views, final int position, long id) {
                        onListViewItemCilck(views, position);
                    }
                });
            }
            llv_reLoad.setVisibility(View.GONE);
            sv_info.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A position equal to list.size() (one past the last key), or any tap on an empty list, opens
     * the category chooser. Other taps branch on the item's status: 1 offers retry or remove, 2
     * restarts the download, 4 is ignored, and anything else opens the image viewer.
     */
    public void onListViewItemCilck(final View views, final int position) {
        if (list.size()!=0&&position != list.size()) {
            // 1: 上传失败, 2: 下载失败
            if (mapGridViewItem.get(list.get(position)).getImgStatus() == 1) {
                preDialog(2, position, views);
            } else if (mapGridViewItem.get(list.get(position)).getImgStatus() == 2) {
                // Status goes back to 0 and the thumbnail is cleared before the adapter downloads
                // again into the ViewHolder stored on the tapped cell.
                mapGridViewItem.get(list.get(position)).setImgStatus(0);
                mapGridViewItem.get(list.get(position)).setBitmap(null);
                gridViewAdapter.downLoadImg((ViewHolder) views.getTag(), mapGridViewItem.get(list.get(position)));
            } else if (mapGridViewItem.get(list.get(position)).getImgStatus() != 4) {
                final ReportGridViewItem reportGridViewItem = mapGridViewItem.get(list.get(position));
                final ImageDialog imageDialog = new ImageDialog(this, reportGridViewItem.getBitmap(), reportGridViewItem.getBigbitmap(), userId);
                OnClickListener deleteLisenter = new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        final CommonDialog dialog = new CommonDialog(ReportAcitivty.this, "", "您确定要删除这张照片吗？", "取消", "确定");
                        dialog.setLeftClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setRightClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                                // An id of 0 means the image has no server row, so it is removed
                                // locally only. Otherwise the server delete runs and local removal
                                // waits for its callback.
                                if (mapGridViewItem.get(list.get(position)).getIdClinicReportImg() == 0) {
                                    mapGridViewItem.remove(list.get(position));
                                    list.remove(position);
                                    gridViewAdapter.update(list);
                                    UIUtil.toast(ReportAcitivty.this, "删除成功", true);
                                } else {
                                    deleteImage(position);
                                }
                                // The viewer closes in both branches, even while the server delete
                                // is still pending.
                                imageDialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                };
                imageDialog.setDeleteLisenter(deleteLisenter);
                imageDialog.show();
                // Without a large bitmap, the full-size image URL is looked up with a token URL of
                // picturedownLoadUrl plus userId. The URL is then loaded into the viewer, with the
                // thumbnail as placeholder.
                if (reportGridViewItem.getBigbitmap() == null) {
                    String tokenUrl = RequestUrl.picturedownLoadUrl + userId;
                    DownLoadBigImg downLoadBigImg = new DownLoadBigImg() {
                        @Override
                        public void imgUrl(String imgUrl) {
                            // Dismissed before the URL check, so the loading dialog also closes
                            // when no URL comes back.
                            loadingDialog.dismiss();
                            if (Util.isNotNull(imgUrl)) {
                                Drawable bitmapDrawable = new BitmapDrawable(reportGridViewItem.getBitmap());
                                ImageUtil.getImageLoader(imgUrl, imageDialog.getImageView(), bitmapDrawable);
                            }
                        }
                    };
                    loadingDialog.show();
                    ImageUtil.DownLoadBigImg(downLoadBigImg, this, userId + "", tokenUrl, reportGridViewItem.getImgKey());
                } else {
                    imageDialog.getImageView().setImageBitmap(reportGridViewItem.getBigbitmap());
                }
            }
        } else {
            preDialog(1, position, views);
        }

    }

    /**
     * Runs when the edit area is tapped. toggleSoftInput toggles, so a tap while the keyboard is
     * already showing can hide it.
     */
    public void setEditText(EditText editText) {
        // 可获得焦点
        editText.setFocusable(true);
        // 触摸模式下可获得焦点
        editText.setFocusableInTouchMode(true);
        // 请求获得焦点
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Sets the headings and hint, then binds a new adapter over list with the tap handler unless
     * in example mode. The reload panel is hidden here and shown only if preData finds an empty
     * report.
     */
    private void pre(String[] titles, String title, String hint) {
        tv_title_one.setVisibility(View.GONE);
        tv_title_two.setText(titles[1]);
        tv_title.setText(title);
        et_content.setHint(hint);
        gridViewAdapter = new ReportGridViewAdapter(this, list, userId);
        gridViewAdapter.isExample(isExample);
        gridView.setAdapter(gridViewAdapter);
        if (!isExample) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View views, final int position, long id) {
                    onListViewItemCilck(views, position);
                }
            });
        }
        llv_reLoad.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The save, edit-area and reload ids can only reach here outside example mode, because
        // only then are their listeners set.
        switch (v.getId()) {
            case R.id.slide_back_iv:
                Back();
                break;
            case R.id.slide_save_tv:
                saveData();
                break;
            case R.id.llv_edit:
                setEditText(et_content);
                break;
            case R.id.iv_nonetwork:
                loadingDialog.show();
                resultPresenter.getReport(this, RequestUrl.getReportResultUrl, idAppointment);
                break;
            default:
                break;
        }

    }
    /**
     * Type 1 lists the photo categories for a new image; any other type lists uploadFail for the
     * item at list_position. views is the tapped grid cell, passed to the image picker or used for
     * its ViewHolder tag.
     */
    public void preDialog(final int type,final int list_position,final View views) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_list, null);
        final AlertDialog dialog = builder.create();
        ListView list_dialog = (ListView) view.findViewById(R.id.dialog_listview);
        if (type == 1) {
            list_dialog.setAdapter(new ReportTypeAdapter(this, areas));
        } else {
            // The failure menu hides the llv_one section of the shared dialog layout.
            LinearLayout llv = (LinearLayout) view.findViewById(R.id.llv_one);
            llv.setVisibility(View.GONE);
            list_dialog.setAdapter(new ArrayAdapter<String>(this, R.layout.text_report_item, uploadFail));
        }

        list_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int dialogPosition, long id) {
                // Only the category list has as many rows as areas, so this background change
                // applies only to its last row, "其它".
                if (dialogPosition == areas.length - 1) {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_alongputong_bg));
                }
                if (type == 1) {
                    // Row 0 maps to type 1; onActivityResult builds the new item from this index
                    // once the picker returns.
                    gridViewItemIndex = dialogPosition+1;
                    new ChooseImageLisenter(ReportAcitivty.this, localTempImageFileName).onClick(views);
                } else {
                    if (dialogPosition == 0) {
                        // Retry: status goes back to 0, then the adapter uploads again into the
                        // same cell.
                        mapGridViewItem.get(list.get(list_position)).setImgStatus(0);
                        gridViewAdapter.uploadImg((ViewHolder) views.getTag(), mapGridViewItem.get(list.get(list_position)));
                    } else if (dialogPosition == 1) {
                        // Remove only drops the local key and item; no request is sent.
                        mapGridViewItem.remove(list.get(list_position));
                        list.remove(list_position);
                        gridViewAdapter.update(list);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Drops the item's matching entry from updateImgList so it is not sent on the next save;
     * setting i to k stops the loop at the first match. The grid position travels with the request
     * and returns as the callback result.
     */
    private void deleteImage(int position) {
        int k = updateImgList.size();
        for (int i = 0; i < k; i++) {
            if (mapGridViewItem.get(list.get(position)).getImgKey().equals(updateImgList.get(i).getImgKey())) {
                updateImgList.remove(i);
                i = k;
            }
        }
        resultPresenter.deleteReportImg(this, RequestUrl.deleteReportResultImgUrl, mapGridViewItem.get(list.get(position)).getIdClinicReportImg(), position);
    }

    private void saveData() {
        // Guard against double taps: isSaving stays true until a failure path or the server answer
        // resets it.
        if (isSaving != true) {
            isSaving = true;
            boolean isUpload = false;
            for (int i = 0; i < list.size(); i++) {
                // 3: 图片正在上传
                if (mapGridViewItem.get(list.get(i)).getImgStatus() == 3) {
                    isUpload = true;
                }
            }
            if (!isUpload) {
                Map<String, Object> map = new HashMap<String, Object>();
                String clinicDesc = "";
                // With blank text, at least one image with status 0 is required. For example,
                // blank text with a single image in status 1 is rejected with a toast.
                if (Util.isNull(et_content.getText().toString().trim())) {
                    List<String> tempList = new ArrayList<String>();
                    for (int i = 0; i < list.size(); i++) {
                        if (mapGridViewItem.get(list.get(i)).getImgStatus() == 0) {
                            tempList.add(list.get(i));
                        }
                    }
                    if (tempList.size() == 0) {
                        isSaving = false;
                        UIUtil.toast(ReportAcitivty.this, "请输入诊断结果或者上传照片", false);
                        return;
                    }
                } else {
                    clinicDesc = et_content.getText().toString().trim();
                }
                // The description is always sent, as "" when only images are given.
                map.put("clinicDesc", clinicDesc);
                Map<String, Object> ImgMap;
                List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
                map.put("idAppointment", idAppointment);
                // clinicreportimgs is added only when updateImgList has entries; each entry
                // carries its key and category type.
                if (updateImgList.size() > 0) {
                    for (int i = 0; i < updateImgList.size(); i++) {
                        ImgMap = new HashMap<String, Object>();
                        ImgMap.put("imgKey", updateImgList.get(i).getImgKey());
                        ImgMap.put("imgType", updateImgList.get(i).getImgType());
                        lists.add(ImgMap);
                    }
                    map.put("clinicreportimgs", lists);
                }
                loadingDialog.show();
                if (isCreate) {
                    // JSONObject wraps the map, so the nested list of maps becomes a JSON array of
                    // objects.
                    JSONObject params = new JSONObject(map);
                    resultPresenter.createReport(ReportAcitivty.this, RequestUrl.createReportResultUrl, params.toString());
                } else {
                    // An update also needs the report id from the loaded bean.
                    map.put("idClinicReport", bean.getIdClinicReport());
                    JSONObject params = new JSONObject(map);
                    resultPresenter.updateReport(ReportAcitivty.this, RequestUrl.updateReportResultUrl, params.toString());
                }
            } else {
                isSaving = false;
                UIUtil.toast(ReportAcitivty.this, "图片正在上传，请稍后", false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImageUtil returns the file path under "path" and the image under "bitmap"; a null bitmap
        // adds nothing.
        Map<String, Object> map = ImageUtil.setmBitmapByActivityResult(this, requestCode, resultCode, data, localTempImageFileName);
        String uploadPath = (String) map.get("path");
        Bitmap picBitmap = (Bitmap) map.get("bitmap");
        if (picBitmap != null) {
            // The key is built from userId and the chosen category and serves as both the list
            // entry and the map key.
            String objectkey = ImageUtil.getImageName(userId, gridViewItemIndex);
            ReportGridViewItem item = new ReportGridViewItem();
            item.setImgKey(objectkey);
            item.setBitmap(picBitmap);
            // The picked bitmap serves as both thumbnail and full image, so the viewer needs no
            // download for new photos.
            item.setBigbitmap(picBitmap);
            item.setImgType(gridViewItemIndex);
            item.setImagePath(uploadPath);
            mapGridViewItem.put(objectkey, item);
            list.add(objectkey);
            gridViewAdapter.update(list, objectkey);
        }
    }

    @Override
    public void onReportResultDataPulled(String tag, boolean isSuccess, Object result) {

        if (tag.equals("getReportRequest")) {
            loadingDialog.dismiss();
            // A null fetch result keeps the earlier bean, so preData may then show the reload
            // panel.
            if (Util.isNotNull(result)) {
                bean = (ReportResultBean) result;
            }
            preData();
        } else if (tag.equals("createReportRequest") || tag.equals("updateReportRequest")) {
            loadingDialog.dismiss();
            if (isSuccess) {
                UIUtil.toast(this, "诊断结果保存成功", true);
                String value;
                // When the server returns data, its string form is cached as is; otherwise the
                // bean is updated with the current text and image count and serialised.
                if (Util.isNotNull(result)) {
                    value = result.toString();
                } else {
                    bean.setImgCount(list.size());
                    bean.setClinicDesc(et_content.getText().toString().trim());
                    value = DataUtil.objectToJSON(bean);
                }
                aCache.put(ReportAcitivty_key, value);
                // Result code 5 tells the caller the report changed. The activity closes after a
                // delay; after a failure it stays open for another try.
                setResult(5);
                Util.Wait3SAndfinishActivity(this);
            } else {
                isSaving = false;
                UIUtil.toast(this, "诊断结果保存失败", false);
            }
        } else if (tag.equals("deleteReportImgRequest")) {
            if (isSuccess) {
                UIUtil.toast(this, "删除成功", true);
                // result is the grid position passed in deleteImage, so it must still point at the
                // same key. The cached thumbnail entry is keyed by the image key plus
                // "@280w_200h.jpg" plus "_bitmap".
                String objectKey = mapGridViewItem.get(list.get((int) result)).getImgKey() + "@280w_200h.jpg";
                aCache.remove(objectKey + "_bitmap");
                mapGridViewItem.remove(list.get((int) result));
                list.remove((int) result);
                gridViewAdapter.update(list);
            } else {
                UIUtil.toast(this, "删除失败", false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true, so no key reaches the default handling; the back key runs Back
        // instead of the system behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Back();
        }
        return true;
    }

    /**
     * For an existing report, removes from list the keys that match updateImgList items with
     * status 0. It then caches the remaining status-0 items, without bitmaps, as the report's
     * images and sets result 5. A new report just finishes without caching.
     */
    public void Back() {
        if (!isCreate) {
            // tempList is the same object as list, not a copy, so removals show through it.
            ArrayList<String> tempList = list;
            int k = list.size();
            // 从后往前遍历，删除元素不影响未遍历的下标
            for (int i = k - 1; i >= 0; i--) {
                for (int j = 0; j < updateImgList.size(); j++) {
                    // Only list entries are removed here; their map entries stay.
                    if (updateImgList.get(j).getImgStatus() == 0 && mapGridViewItem.get(tempList.get(i)).getImgKey().equals(updateImgList.get(j).getImgKey())) {
                        list.remove(i);
                        break;
                    }
                }
            }
            ArrayList<ReportGridViewItem> administratItemsTemp = new ArrayList<ReportGridViewItem>();

            for (int i = 0, item_size = list.size(); i < item_size; i++) {
                if (mapGridViewItem.get(list.get(i)).getImgStatus() == 0) {
                    // Bitmaps are cleared so the items written to the cache carry no image data.
                    mapGridViewItem.get(list.get(i)).setBitmap(null);
                    mapGridViewItem.get(list.get(i)).setBigbitmap(null);
                    administratItemsTemp.add(mapGridViewItem.get(list.get(i)));
                }
            }
            bean.setImgCount(administratItemsTemp.size());
            bean.setClinicreportimgs(administratItemsTemp);
            String value = DataUtil.objectToJSON(bean);
            aCache.put(ReportAcitivty_key, value);
            setResult(5);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it is not left showing over a destroyed activity.
        loadingDialog.dismiss();
    }
}
