/*
 * Shows a user's drug history records and lets them choose which ones go with an appointment, then
 * saves that choice when the screen is left. In normal mode it loads the records through
 * AppointPresenter, whose results come back through onDataPulled keyed by tag, and preData marks
 * the records already chosen in the cached Appointment_DrugList. In example mode it only shows
 * that cached list. Adding and editing go through DrugAddActivity, with the record passed both
 * ways under the DrugModel cache key and picked up in onActivityResult. The isChange flag, set by
 * add, edit, select and delete clicks, decides whether Back sends an update or just finishes.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.adapter.MedicalListviewAdapter;
import com.valdenia.family.bean.DrugAddBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.AppointPresenter;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import simplecache.ACache;

public class MedicalHistoryActivity extends BaseActivity implements OnClickListener,AppointPresenter.CallBack{

	TextView tv_add;
	private ListView medicalListview;
	/**
	 * Records fetched from the server plus ones added here; in normal mode the adapter is built on
	 * this list, and delete results index into it.
	 */
	private ArrayList<DrugAddBean> models = new ArrayList<DrugAddBean>();
	private LinearLayout llv_medicalRemind,llv_medicalReLoad;
	private MedicalListviewAdapter medicalAdapter;
	private AppointPresenter presenter;
	private int userId;
	private int idAppointment;
	private ImageView tv_back;
	private final String getMedicalHistory_TAG = "getMedicalHistoryRequest";
	private final String deleteMedical_TAG = "deleteMedicalRequest";
	private ACache aCache;
	private LoadingDialog dialog;
	/**
	 * Records previously chosen for the appointment, read from the Appointment_DrugList cache
	 * entry; stays empty when that entry is absent.
	 */
	private ArrayList<DrugAddBean> beforemodels = new ArrayList<DrugAddBean>();
	/**
	 * Cached choices whose ids no longer appear in the fetched list, filled by preData and sent
	 * again on save.
	 */
	private ArrayList<DrugAddBean> beforedeletedmodels = new ArrayList<DrugAddBean>();
	/**
	 * True while a save request is in flight, so further back presses do not send it again; reset
	 * only when the save fails.
	 */
	private boolean isSaving = false;
	/**
	 * Read-only mode set by the caller: no add button, no fetch, no row editing, and Back just
	 * finishes.
	 */
	private boolean isExample = false;
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicalhistory);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		presenter = new AppointPresenter(this);
		// 获取传递的值
		userId = getIntent().getExtras().getInt("userId");
		idAppointment = getIntent().getExtras().getInt("idAppointment");
		isExample = getIntent().getExtras().getBoolean("isExample");
		aCache = ACache.get(this);
		medicalListview = (ListView) findViewById(R.id.lv_medical);

		llv_medicalRemind = (LinearLayout) findViewById(R.id.llv_medicalRemind);
		llv_medicalReLoad = (LinearLayout) findViewById(R.id.llv_medicalReload);
		llv_medicalReLoad.setOnClickListener(this);
		tv_back = (ImageView) findViewById(R.id.iv_back);
		tv_back.setOnClickListener(this);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		dialog = new LoadingDialog(MedicalHistoryActivity.this);
		// In example mode the adapter is built straight on the cached list, so selection flags are
		// shown as they were stored.
		if (isExample) {
			tv_add.setVisibility(View.GONE);
			// 从缓存读取已选用药史
			if (Util.isNotNull(aCache.getAsString("Appointment_DrugList"))) {
				Gson gson = new Gson();
				beforemodels = gson.fromJson(aCache.getAsString("Appointment_DrugList"), new TypeToken<ArrayList<DrugAddBean>>() {}.getType());
			}
			medicalAdapter = new MedicalListviewAdapter(this, beforemodels,userId);
			medicalAdapter.isExample(isExample);
			medicalListview.setAdapter(medicalAdapter);
		} else {
			if (Util.isNotNull(aCache.getAsString("Appointment_DrugList"))) {
				Gson gson = new Gson();
				beforemodels = gson.fromJson(aCache.getAsString("Appointment_DrugList"), new TypeToken<ArrayList<DrugAddBean>>() {}.getType());
			}
			// The adapter is only created later in preData, after the fetch succeeds; until then
			// medicalAdapter stays null.
			dialog.show();
			presenter.getDrugHistory(this,RequestUrl.getDrugHistoryUrl, userId);
		}
		// 设置背景图片
		ImageView img_bg1 = (ImageView) findViewById(R.id.img_bg_);
		BitmapDrawable bg = ImageUtil.getBitmap(this, R.drawable.img_bg_);
		img_bg1.setImageDrawable(bg);
	}

	/**
	 * Builds the listener for the delete control of row poistion; the record leaves models only
	 * after the server confirms, in onDataPulled.
	 */
	public View.OnClickListener onDeleteLisenter(final int poistion) {
		onDeleteLisenter = new OnClickListener() {
			public void onClick(View v) {
				// isChange is set on the first tap, even if the user then cancels the dialog.
				isChange = true;
				final CommonDialog dialog = new CommonDialog(MedicalHistoryActivity.this, "",getResources().getString(R.string.alertmessage_afterdeletemedical),"取消", "确定");
				dialog.setLeftClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setRightClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The position is also passed to deleteDrug so it comes back as the result
						// and names the row to remove.
						int IdDrugHistory = models.get(poistion).getIdDrugHistory();
						presenter.deleteDrug(MedicalHistoryActivity.this,RequestUrl.deleteDrugUrl,IdDrugHistory, poistion);
					}
				});
				dialog.show();

			}
		};
		return onDeleteLisenter;
	}

	/**
	 * Holds the listener most recently built by onDeleteLisenter; each call replaces it.
	 */
	private View.OnClickListener onDeleteLisenter;

	/**
	 * Toggles the row's checkbox and copies its state onto the adapter's record, which Back reads
	 * to pick the records to save.
	 */
	public View.OnClickListener onSelectLisenter(final int postion, final CheckBox img_status) {
		onSelectLisenter = new OnClickListener() {
			public void onClick(View v) {
				isChange = true;
				img_status.toggle();
				medicalAdapter.models.get(postion).setIsSelected(img_status.isChecked());
			}
		};
		return onSelectLisenter;
	}

	private View.OnClickListener onSelectLisenter;

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.iv_back:
				Back();
				break;
			case R.id.tv_add:
				// The add screen opens with isCreate true; the new record comes back through the
				// DrugModel cache in onActivityResult.
				intent = new Intent(this, DrugAddActivity.class);
				intent.putExtra("isCreate", true);
				intent.putExtra("userId", userId);
				startActivityForResult(intent, 0);
				isChange = true;
				break;
			// Retry after a failed fetch; the fetched records are appended to models.
			case R.id.llv_medicalReload:
				dialog.show();
				presenter.getDrugHistory(this,RequestUrl.getDrugHistoryUrl, userId);
				break;
			default:
				break;
		}
	}

	/**
	 * Single callback for every presenter request; the tag string tells which request finished,
	 * and the loading dialog is closed first in each case.
	 */
	@Override
	public void onDataPulled(String tag, boolean isSuccess, Object result) {
		dialog.dismiss();
		if (tag.equals(getMedicalHistory_TAG)) {
			if (isSuccess) {
				// Each fetched record starts unselected; preData then selects the ones that were
				// already chosen.
				ArrayList<DrugAddBean> beans = (ArrayList<DrugAddBean>) result;
				for (DrugAddBean bean : beans) {
					bean.setIsSelected(false);
					models.add(bean);
				}
				llv_medicalReLoad.setVisibility(View.GONE);
				preData();
			} else {
				// On failure only the reload panel shows, hiding both the list and the empty-list
				// hint.
				llv_medicalReLoad.setVisibility(View.VISIBLE);
				medicalListview.setVisibility(View.GONE);
				llv_medicalRemind.setVisibility(View.GONE);
			}
		} else if (tag.equals(deleteMedical_TAG)) {
			if (isSuccess) {
				// The result is the index handed to deleteDrug, so the same row is removed
				// locally.
				int position = (Integer) result;
				models.remove(position);
				medicalAdapter.update(models);
				if (models.size() == 0) {
					medicalListview.setVisibility(View.GONE);
					llv_medicalRemind.setVisibility(View.VISIBLE);
				} else {
					medicalListview.setVisibility(View.VISIBLE);
					llv_medicalRemind.setVisibility(View.GONE);
				}
			} else {
				UIUtil.toast(this, "用药史删除失败", false);
			}
		} else if (tag.equals(presenter.saveDrugMedical_TAG)) {
			if (isSuccess) {
				String value = result.toString();
				// The server's reply is cached under Appointment, and result code 2 tells the
				// caller the save went through.
				aCache.put("Appointment", value);
				setResult(2);
				finish();
			} else {
				// Clearing isSaving lets the next back press send the save again.
				isSaving = false;
				UIUtil.toast(this, "用药史保存失败", false);
			}
		}
	}

	/**
	 * Compares fetched records with the cached previous choice by idDrugHistory. Example: cached
	 * ids 3 and 7 and fetched ids 3 and 5 give 3 selected, 5 unselected, and 7 added to
	 * beforedeletedmodels because it is no longer fetched. It then shows the list or the empty
	 * hint and rebuilds the adapter on models.
	 */
	public void preData() {
		// 比较数据来确认删除了哪些，添加了哪些
		ArrayList<Integer> modelsId = new ArrayList<Integer>();
		if (beforemodels.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				modelsId.add(models.get(i).getIdDrugHistory());
				for (int j = 0; j < beforemodels.size(); j++) {
					// Each cached record's flag is cleared here, so only the flags on models count
					// afterwards.
					beforemodels.get(j).setIsSelected(false);
					if (models.get(i).getIdDrugHistory() == beforemodels.get(j).getIdDrugHistory()) {
						models.get(i).setIsSelected(true);
					}
				}
			}
			for (int j = 0; j < beforemodels.size(); j++) {
				if (!modelsId.contains(beforemodels.get(j).getIdDrugHistory())) {
					beforedeletedmodels.add(beforemodels.get(j));
				}
			}
		}
		// 显示内容
		if (models.size() != 0) {
			medicalListview.setVisibility(View.VISIBLE);
			llv_medicalRemind.setVisibility(View.GONE);
		} else {
			medicalListview.setVisibility(View.GONE);
			llv_medicalRemind.setVisibility(View.VISIBLE);
		}
		medicalAdapter = new MedicalListviewAdapter(this, models,userId);
		medicalAdapter.isExample(isExample);
		medicalListview.setAdapter(medicalAdapter);
		// Rows open for editing only in normal mode; the record travels as JSON under the
		// DrugModel cache key, not in the intent.
		if (!isExample) {
			medicalListview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					isChange = true;
					Intent intent = new Intent(MedicalHistoryActivity.this, DrugAddActivity.class);
					intent.putExtra("isCreate", false);
					intent.putExtra("userId", userId);
					DrugAddBean model = models.get(position);
					String drugModel = DataUtil.objectToJSON(model);
					aCache.put("DrugModel", drugModel);
					startActivityForResult(intent, 0);
				}
			});
		}
	}

	/**
	 * Whatever record is stored under DrugModel is read back regardless of requestCode: result
	 * code 1 appends it as a selected new record, code 2 copies its fields onto the record with
	 * the same idDrugHistory, and any other code changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DrugAddBean drugModel;
		if (Util.isNotNull(aCache.getAsString("DrugModel"))) {
			Gson gson = new Gson();
			//取出药品记录实体
			drugModel = gson.fromJson(aCache.getAsString("DrugModel"), new TypeToken<DrugAddBean>() {}.getType());
			switch (resultCode) {
			case 1:
				if (Util.isNotNull(drugModel)) {
					llv_medicalRemind.setVisibility(View.GONE);
					medicalListview.setVisibility(View.VISIBLE);
					drugModel.setIsSelected(true);
					models.add(drugModel);
				} else {
					return;
				}
				// Adding can happen before any fetch has succeeded, when no adapter exists yet;
				// the record still goes into models, which preData later shows.
				if (Util.isNotNull(medicalAdapter)) {
					medicalAdapter.update(models);
				}
				break;
			case 2:
				if (Util.isNotNull(drugModel)) {
					llv_medicalRemind.setVisibility(View.GONE);
					medicalListview.setVisibility(View.VISIBLE);
					for (int i = 0; i < models.size(); i++) {
						if (models.get(i).getIdDrugHistory() == drugModel.getIdDrugHistory()) {
							models.get(i).setIsSelected(drugModel.getIsSelected());
							models.get(i).setUseMethod(drugModel.getUseMethod());
							models.get(i).setDrugQuantity(drugModel.getDrugQuantity());
							models.get(i).setDrugName(drugModel.getDrugName());
							models.get(i).setDrughistoryimgsList(drugModel.getDrughistoryimgsList());
						}
					}
				} else {
					return;
				}
				// No null check here, since edits start from a row click, and rows exist only once
				// preData has built the adapter.
				medicalAdapter.update(models);
				break;
			default:
				break;
			}
		}
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * The back key is routed to Back(); returning true marks every key event as handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Back();
		}
		return true;
	}

	/**
	 * In normal mode with changes, sends one update listing first each cached record with
	 * idAppointment, then each selected record and each cached record no longer fetched with only
	 * its id. With the preData example that gives 3 and 7 with the appointment, then 3 (selected)
	 * and 7. Without changes it finishes at once, and while a save is in flight it does nothing.
	 */
	private void Back() {
		if (isExample) {
			finish();
		} else {
			//判断是否添加、删除、修改过
			if (isChange) {
				//判断是否正在储存
				if (!isSaving) {
					// isSaving becomes true only when there is an adapter to read from; without
					// one, no request is sent and the screen stays open.
					isSaving = Util.isNotNull(medicalAdapter);
					if (Util.isNotNull(medicalAdapter)) {
						ArrayList<DrugAddBean> model = new ArrayList<DrugAddBean>();
						for (DrugAddBean drugAddBean : medicalAdapter.models) {
							if (drugAddBean.getIsSelected()) {
								model.add(drugAddBean);
							}
						}
						if (beforedeletedmodels.size() != 0) {
							for (DrugAddBean drugAddBean : beforedeletedmodels) {
								model.add(drugAddBean);
							}
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("idAppointment", idAppointment);
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < beforemodels.size(); i++) {
							Map<String, Object> drugMap = new HashMap<String, Object>();
							drugMap.put("idDrugHistory", beforemodels.get(i).getIdDrugHistory());
							drugMap.put("idAppointment", idAppointment);
							list.add(drugMap);
						}
						for (int i = 0; i < model.size(); i++) {
							Map<String, Object> mapModel = new HashMap<String, Object>();
							mapModel.put("idDrugHistory", model.get(i).getIdDrugHistory());
							list.add(mapModel);
						}
						map.put("appointmentofdrughistoryList", list);
						String json = DataUtil.objectToJSON(map);
						dialog.show();
						// The screen closes in onDataPulled once the save succeeds.
						presenter.updateDrugMedical(RequestUrl.saveDurgMedicalUrl, json, this);
					}
				}
			} else {
				//没做修改直接返回
				finish();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog's window from outliving the activity.
		dialog.dismiss();
	}
}
