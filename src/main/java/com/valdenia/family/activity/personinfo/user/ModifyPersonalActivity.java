/*
 * Loads one person's profile from the server and lets the signed-in user view or edit it. Editable
 * fields include name, sex, smoking status, height, birthday, head image and three medical-history
 * tag groups. When the profile arrives, three catalogue requests follow, and TagUpdate merges each
 * catalogue with the person's saved entries. The pickers and MedicalDialog write into the
 * TextViews and the self* lists, and isChange records that something was opened. Leaving through
 * back, the back icon or the edit button then calls saveData, which serialises those values and
 * PUTs them. On success it finishes and posts a CommEventBus.
 */
package com.valdenia.family.activity.personinfo.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.chart.AddRecordUtil;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.bean.AllergyBean;
import com.valdenia.family.bean.CreateauserBean;
import com.valdenia.family.bean.MedicalHistoryBean;
import com.valdenia.family.bean.UserMapFamilyBean;
import com.valdenia.family.bean.UserMapPastBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.lisenter.HeaderImageLisenter;
import com.valdenia.family.presenter.IloginPresenter;
import com.valdenia.family.presenter.LoginPresenterImpl;
import com.valdenia.family.presenter.MainAddPresenter;
import com.valdenia.family.presenter.PersonPresenter;
import com.valdenia.family.service.CommEventBus;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.DateHelper;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.MedicalDialog;
import com.valdenia.family.view.RoundImageView;
import com.valdenia.family.view.SelectView;
import com.valdenia.family.view.ToastDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import simplecache.ACache;

/**
 * 修改个人信息
 */
public class ModifyPersonalActivity extends BaseActivity implements View.OnClickListener,
		MainAddPresenter.deleteFmailyPerson, PersonPresenter.CallBack, MedicalDialog.Builder.AddMedical {

	/**
	 * Shows the head image; in edit mode a click opens the image chooser through
	 * HeaderImageLisenter, and onImgChooseBack later draws the picked bitmap here.
	 */
	RoundImageView roundimage_portrait;
	// 姓名
	private String userName;
	/**
	 * Preferences for the signed-in account; comparing its user id with userId decides whether a
	 * save also updates the cached name, height and head URL.
	 */
	SharePreferenceUtil sp;
	RequestUrl Url = new RequestUrl();
	/**
	 * Compared with the result code, not the request code, in onActivityResult: a result code of 3
	 * carries the edited name back from PersonNameActivity.
	 */
	private final int CROP_RESULT_CODE = 3;
	/**
	 * Static, so its value outlives this activity and is shared by every instance. It is seeded
	 * from preferences or intent extras, replaced by the server value in updateUI and by the
	 * uploaded object URL after a new image, and sent as headImg only when non-empty.
	 */
	public static String headImgUrl = null;
	public final int MODify_RESULT_CODE = 201;
	// 更换头像指令
	private IloginPresenter ImagePresenter;

	/**
	 * One file name per activity instance. It is handed to the image click listener, the login
	 * presenter and ImageUtil.getHeadImg, so the capture and the later read use the same file.
	 */
	private String localTempImageFileName = ImageUtil.getImageName();

	TextView edit_person_name;
	TextView edit_person_sex;
	TextView edit_person_smoke;
	TextView edit_person_weight;
	TextView edit_person_birthday;

	TextView edit_person_phone;
	RelativeLayout rl_person_name;
	RelativeLayout rl_person_sex;
	RelativeLayout rl_person_smoke;

	RelativeLayout rl_person_high;
	RelativeLayout rl_person_birthday;
	PersonPresenter personPresenter;
	MainAddPresenter presenter;

	RelativeLayout llv_person_historymedical;
	RelativeLayout llv_person_familymedical;
	RelativeLayout rl_person_lastmedical;

	TextView tagview_family;
	TextView tagview_history;
	TextView tagview_allergy;

	TextView tv_edit;
	ImageView iv_back;
	/**
	 * Catalogue lists shown in MedicalDialog. Type 1 marks an unselected catalogue item, 2 a
	 * selected one and 3 a custom name the person entered; TagUpdate and SendMessageValue both
	 * depend on these codes.
	 */
	private List<MedicalHistoryBean> historyMedical = new ArrayList<MedicalHistoryBean>();
	private List<MedicalHistoryBean> familyMedical = new ArrayList<MedicalHistoryBean>();
	private List<MedicalHistoryBean> allergyMedical = new ArrayList<MedicalHistoryBean>();

	// 既往病史以及家族病史以及过敏史
	List<UserMapPastBean> selfHistoryMedical = new ArrayList<UserMapPastBean>();
	/**
	 * The person's own entries sent on save. Type 1 refers to a catalogue id and type 2 carries a
	 * custom name; they start as the server lists and are rebuilt by SendMessageValue after a
	 * dialog closes.
	 */
	List<AllergyBean> selfAllergyMedical = new ArrayList<AllergyBean>();
	List<UserMapFamilyBean> selfFamilyMedical = new ArrayList<UserMapFamilyBean>();
	TextView tv_person_islogin;
	TextView delete;

	LoadingDialog dialog;
	CreateauserBean userBean = new CreateauserBean();
	Handler handler = new Handler();

	String userId;
	/**
	 * isEdit comes from the isOwner extra and decides whether any field is clickable. isLogin
	 * starts from an extra but is recomputed in updateUI from creator and status.
	 */
	boolean isLogin, isEdit;
	ToastDialog toastDialog;

	Calendar calendar;
	Calendar defaultcalendar;
	LayoutInflater mInflater;
	LinearLayout user_info_bg;
	private ACache aCache;

	// 是否改变头像
	boolean ownerImgChange = false;

	/**
	 * Compared with the tag PersonPresenter passes to personOnDataPulled to tell the three
	 * catalogue responses apart.
	 */
	private final String getfamilyRequest_TAG = "getFamilyRequest";
	private final String getallergyRequest_TAG = "getAllergyRequest";
	private final String getHistoryRequest_TAG = "getHistoryRequest";

	/**
	 * Set by opening any editor or by a successful upload, even if the user then cancels. When
	 * true, leaving the page saves before finishing.
	 */
	boolean isChange = false;

	/**
	 * Both calendars must exist before initView, because its network fetch leads to updateUI,
	 * which writes the stored birthday into defaultcalendar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guoguo_layout_modify_otherpersonal);
		SysApplication.getInstance().addActivity(this);
		sp = new SharePreferenceUtil(this, "");
		calendar = Calendar.getInstance();
		defaultcalendar = Calendar.getInstance();
		initView();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 3 also requires a non-null Intent with extras, because getExtras() is
		// dereferenced directly; every other result goes to the image handler.
		if (resultCode == CROP_RESULT_CODE) {
			String userName = data.getExtras().getString("person_username");
			edit_person_name.setText(userName);
		} else {
			onImgChooseBack(requestCode, resultCode, data, this, roundimage_portrait);
		}
	}

	/**
	 * Merges the catalogue of one group (1 = past history, 2 = family history, 3 = allergy) with
	 * the person's saved entries, then fills the group's tag text. Run after the catalogue list
	 * has been replaced, because it marks items in that list.
	 */
	private void TagUpdate(int type) {
		// 既往病史
		if (type == 1) {
			List<UserMapPastBean> historyBeanList = userBean.getUsermappastmedicals();
			if (historyBeanList != null) {
				for (int i = 0; i < historyBeanList.size(); i++) {
					// A saved type-1 entry points at a catalogue id. The matching catalogue item
					// becomes type 2 (selected), and its name is copied into the saved entry,
					// which may hold only the id.
					if (historyBeanList.get(i).getType() == 1) {
						for (int j = 0; j < historyMedical.size(); j++) {
							if (historyMedical.get(j).getId() == (historyBeanList.get(i).getPastmedicalId())) {
								historyMedical.get(j).setType(2);
								userBean.getUsermappastmedicals().get(i)
										.setPastmedicalname(historyMedical.get(j).getMedicalName());
							}
						}
					} else {
						// A saved custom entry becomes a type-3 catalogue bean, so the dialog
						// shows it as an already-chosen custom tag.
						MedicalHistoryBean bean = new MedicalHistoryBean();
						bean.setType(3);
						bean.setMedicalName(historyBeanList.get(i).getPastmedicalname());
						historyMedical.add(bean);
					}
				}
			}
			// The self list becomes the same list object as userBean's, so the names filled in
			// above are what saveData sends unless a dialog replaces it.
			if (userBean.getUsermappastmedicals() != null) {
				selfHistoryMedical = userBean.getUsermappastmedicals();
				// Each name gets a leading space, for example names A and B give " A B"; the
				// family branch below uses two spaces.
				String data = "";
				for (int i = 0; i < selfHistoryMedical.size(); i++) {
					data = data + " " + selfHistoryMedical.get(i).getPastmedicalname();
				}
				tagview_history.setText(data);
			}
			// 家族病史
		} else if (type == 2) {
			List<UserMapFamilyBean> familyBeanList = userBean.getUsermapfamilymedicals();
			if (familyBeanList != null) {
				for (int i = 0; i < familyBeanList.size(); i++) {
					if (familyBeanList.get(i).getType() == 1) {
						for (int j = 0; j < familyMedical.size(); j++) {
							// Family and allergy ids arrive as strings and are parsed here, so a
							// non-numeric id throws NumberFormatException.
							if (familyMedical.get(j).getId() == (Integer
									.parseInt(familyBeanList.get(i).getFamilymedicalId()))) {
								familyMedical.get(j).setType(2);
								userBean.getUsermapfamilymedicals().get(i)
										.setFamilymedicalname(familyMedical.get(j).getFamilyMedicalName());
							}
						}
					} else {
						MedicalHistoryBean bean = new MedicalHistoryBean();
						bean.setType(3);
						bean.setFamilyMedicalName(familyBeanList.get(i).getFamilymedicalname());
						familyMedical.add(bean);
					}
				}
			}
			if (userBean.getUsermapfamilymedicals() != null) {
				selfFamilyMedical = userBean.getUsermapfamilymedicals();
				String data = "";
				for (int i = 0; i < selfFamilyMedical.size(); i++) {
					data = data + "  " + selfFamilyMedical.get(i).getFamilymedicalname();
				}
				tagview_family.setText(data);

			}
			// 过敏史
		} else if (type == 3) {
			List<AllergyBean> allergyBeansList = userBean.getUserallergyhistories();
			if (allergyBeansList != null) {
				for (int i = 0; i < allergyBeansList.size(); i++) {
					if (allergyBeansList.get(i).getType() == 1) {
						for (int j = 0; j < allergyMedical.size(); j++) {
							if (allergyMedical.get(j).getId() == (Integer
									.parseInt(allergyBeansList.get(i).getAllergyId()))) {
								allergyMedical.get(j).setType(2);
								userBean.getUserallergyhistories().get(i)
										.setAllergyName(allergyMedical.get(j).getMedicalName());
							}
						}
					} else {
						MedicalHistoryBean bean = new MedicalHistoryBean();
						bean.setType(3);
						bean.setMedicalName(allergyBeansList.get(i).getAllergyName());
						allergyMedical.add(bean);
					}
				}
			}

			if (userBean.getUserallergyhistories() != null) {
				selfAllergyMedical = userBean.getUserallergyhistories();
				String data = "";
				for (int i = 0; i < selfAllergyMedical.size(); i++) {
					data = data + " " + selfAllergyMedical.get(i).getAllergyName();
				}
				tagview_allergy.setText(data);
			}
		}
	}

	/**
	 * ImageUtil.getHeadImg returns a map with "bitmap" and "path"; a null bitmap, for example when
	 * nothing was picked, leaves everything unchanged.
	 */
	private void onImgChooseBack(int requestCode, int resultCode, Intent data, ModifyPersonalActivity context,
			RoundImageView imageView) {

		Map<String, Object> map = ImageUtil.getHeadImg(context, requestCode, resultCode, data, localTempImageFileName);
		Bitmap picBitmap = (Bitmap) map.get("bitmap");
		String uploadPath = (String) map.get("path");
		if (picBitmap != null) {
			imageView.setImageBitmap(picBitmap);
			dialog.show();
			// Each upload gets a fresh object name under headImg/, so a new image never reuses an
			// earlier key.
			String objectKey = "headImg/" + ImageUtil.getImageName();
			String tokenUrl = RequestUrl.headPictureupLoadUrl;
			ImageUtil.upLoadHeadImg(ModifyPersonalActivity.this, picBitmap.getByteCount(), objectKey, tokenUrl,
					uploadPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
						@Override
						public void onSuccess(PutObjectRequest request, PutObjectResult result) {
							// The OSS callbacks are posted to the UI thread before they touch the
							// dialog or any fields.
							ModifyPersonalActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dialog.dismiss();
									// The stored URL is built from the endpoint, the bucket path
									// and the same objectKey that was uploaded. Setting isChange
									// makes leaving the page send this URL in saveData.
									headImgUrl = ImageUtil.OSS_ENDPOINT + "/your-head-bucket/" + objectKey;
									isChange = true;
								}
							});
						}

						@Override
						public void onFailure(PutObjectRequest request, ClientException clientExcepion,
								ServiceException serviceException) {
							ModifyPersonalActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dialog.dismiss();
									// On failure headImgUrl keeps its previous value, so the
									// preview shows the new bitmap while a save would still send
									// the old URL.
									toastDialog = UIUtil.toast(ModifyPersonalActivity.this, "保存头像失败", false);
								}
							});
						}
					});
		}
	}

	/**
	 * The error path only dismisses the dialog, so the screen keeps the cached name and image from
	 * initView.
	 */
	private void getPersonInfo(String url, String userId, final LoadingDialog dialog) {
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				dialog.dismiss();
			}
		};
		ResponseHandler responseHandler = new ResponseHandler() {

			@Override
			public void handler(Object respBean) {
				Gson gson = new Gson();
				// The response text is parsed into a new CreateauserBean that replaces the empty
				// default. All later reads, including TagUpdate, use this object.
				userBean = gson.fromJson(respBean.toString(), new TypeToken<CreateauserBean>() {
				}.getType());

				if (userBean != null) {
					// updateUI runs before the catalogue requests, so the tags show nothing until
					// each catalogue arrives and TagUpdate merges it.
					updateUI(dialog);

					// Each response comes back through personOnDataPulled and is told apart by its
					// tag; the three may return in any order.
					personPresenter.getFamilyRequest(RequestUrl.FamilyHistoryUrl, ModifyPersonalActivity.this);
					personPresenter.getAllergyRequest(RequestUrl.allergyHistoryUrl, ModifyPersonalActivity.this);
					personPresenter.getHistoryRequest(RequestUrl.beforeHistoryUrl, ModifyPersonalActivity.this);
				}
			}
		};
		personPresenter.getPersonInfo(url, userId, responseHandler, errorHandler);
	}

	/**
	 * Wires listeners for edit mode, copies the server values into the views, then decides whether
	 * the account and delete actions appear.
	 */
	private void updateUI(LoadingDialog dialog) {
		// Only in edit mode do rows and tags get click listeners, so a read-only profile never
		// reaches onClick except through the back icon wired in initView.
		if (isEdit) {

			tv_edit.setOnClickListener(this);

			edit_person_birthday.setOnClickListener(this);

			edit_person_weight.setOnClickListener(this);

			edit_person_name.setOnClickListener(this);

			edit_person_phone.setClickable(false);

			tagview_family.setOnClickListener(this);

			tagview_history.setOnClickListener(this);

			tagview_allergy.setOnClickListener(this);

			rl_person_lastmedical.setOnClickListener(this);

			rl_person_name.setOnClickListener(this);

			rl_person_smoke.setOnClickListener(this);

			rl_person_sex.setOnClickListener(this);

			rl_person_high.setOnClickListener(this);

			rl_person_birthday.setOnClickListener(this);

			llv_person_familymedical.setOnClickListener(this);

			llv_person_historymedical.setOnClickListener(this);

			roundimage_portrait.setOnClickListener(new HeaderImageLisenter(this, localTempImageFileName));

		} else {
			setEditBle(edit_person_name);
			setEditBle(edit_person_sex);
			setEditBle(edit_person_smoke);
		}
		// A status of 2, together with the creator check below, is what shows the account and
		// delete actions.
		int status = userBean.getStatus();
		userName = Util.isNull(userBean.getNickName()) ? "" : userBean.getNickName() + "";
		// Only the first ten characters are shown, for example "1990-05-12 08:00:00" becomes
		// "1990-05-12". This matches the yyyy-MM-dd text the date picker writes.
		edit_person_birthday
				.setText(Util.isNull(userBean.getBirthday()) ? "" : userBean.getBirthday().substring(0, 10));
		// Seeds the date picker's start date with the stored birthday.
		defaultcalendar.setTime(DateUtil.getDateTime(userBean.getBirthday()));
		// A height of 0 shows empty, which saveData treats as "no height", and 170 shows as
		// "170厘米".
		edit_person_weight.setText((userBean.getHeight() == 0) ? "" : userBean.getHeight() + "厘米");

		edit_person_phone.setText(Util.isNull(userBean.getPhone()) ? "" : "" + userBean.getPhone());
		edit_person_name.setText(Util.isNull(userBean.getNickName()) ? "" : "" + userBean.getNickName());
		if (Util.isNotNull(userBean.getGender())) {
			if (userBean.getGender() == 1)
				edit_person_sex.setText("男");
			else if (userBean.getGender() == 2)
				edit_person_sex.setText("女");

		}
		if (Util.isNotNull(userBean.getIsSmoker())) {
			// isSmoker is a numeric string: 1 shows 有 and 2 shows 无, and any other value leaves
			// the field blank.
			if (Integer.parseInt(userBean.getIsSmoker()) == 1)
				edit_person_smoke.setText("有");
			else if (Integer.parseInt(userBean.getIsSmoker()) == 2)
				edit_person_smoke.setText("无");

		}

		// The server image URL overrides the one from preferences or extras, so a later save
		// resends it unless a new upload replaces it.
		if (Util.isNotNull(userBean.getHeadImg())) {
			headImgUrl = userBean.getHeadImg();
			ImageUtil.getImageLoader(userBean.getHeadImg(), roundimage_portrait);
		} else {
			BitmapDrawable bitmapDrawable = ImageUtil.getBitmap(this, R.drawable.ic_default_head);
			roundimage_portrait.setImageDrawable(bitmapDrawable);
		}

		// Overrides the isLogin extra. It is true only when the signed-in user created this
		// profile and its status is 2.
		isLogin = false;
		String selfId = new SharePreferenceUtil(this, "").getUserId();
		if (Util.isNotNull(userBean.getCreate_by()) && selfId.equals(userBean.getCreate_by() + "")
				&& (status + "").equals("2")) {
			isLogin = true;
		}
		if (isLogin) {
			tv_person_islogin.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
			tv_person_islogin.setOnClickListener(this);

		}
		// For the signed-in user's own profile, a head URL differing from the cached one is
		// written back. ownerImgChange then makes the back icon post a CommEventBus.
		if (userId.equals(sp.getUserId()) && !sp.getHeadImgUrl().equals(userBean.getHeadImg())) {
			sp.setHeadImgUrl(userBean.getHeadImg());
			ownerImgChange = true;
		}

		// This is the dialog created in initView, not the field dialog, which is used for uploads.
		dialog.dismiss();

	}

	/**
	 * A SelectView and an inflated dialog layout are created on every click, but only the branches
	 * that need them use them.
	 */
	@Override
	public void onClick(View view) {
		final SelectView selectView = new SelectView(this);
		final View newDataView = mInflater.inflate(R.layout.dialog_addmedical_layout, null, false);

		if (view.getId() == R.id.iv_back) {

			// Back icon and edit button both save when isChange is set; only the back icon first
			// posts the new head image, and only when ownerImgChange is true.
			if (isChange) {
				if (ownerImgChange)
					EventBus.getDefault().post(new CommEventBus(headImgUrl, userId, userName));
				saveData();

			} else {
				finish();
			}

		} else if (view.getId() == R.id.tv_edit) {// 点编辑

			if (isChange) {
				saveData();

			} else {
				finish();
			}

		} else if (view.getId() == R.id.rl_person_name || view.getId() == R.id.edit_person_name) {// 选名字
			// PersonNameActivity gets the current name; its result returns through
			// onActivityResult with result code 3.
			isChange = true;
			Intent intent = new Intent(this, PersonNameActivity.class);
			intent.putExtra("person_username", edit_person_name.getText().toString().trim());
			startActivityForResult(intent, 0);
		} else if (view.getId() == R.id.rl_person_sex) {// 选性别
			isChange = true;
			final List<ArrayList<String>> list;
			list = AddRecordUtil.getContent("性别");

			selectView.setOnOKLisenter(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s = "";

					s = selectView.getContents() == null ? "" : selectView.getContents();
					edit_person_sex.setText(s + "");
				}
			});
			// Picker index 0 is used unless the field reads 女, which selects 1. The index passes
			// through AddRecordUtil.getDefultValueByName as a string.
			int defaultValue = 0;
			String sex = edit_person_sex.getText().toString().trim();
			if (Util.isNotNull(sex) && sex.equals("女")) {
				defaultValue = 1;
			}
			selectView.showPopWindow(list, "", AddRecordUtil.getDefultValueByName(defaultValue + ""));

		} else if (view.getId() == R.id.rl_person_smoke) { // 选吸烟史
			isChange = true;
			final List<ArrayList<String>> list;

			list = AddRecordUtil.getContent("吸烟史");

			selectView.setOnOKLisenter(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s = "";
					s = selectView.getContents() == null ? "" : selectView.getContents();
					edit_person_smoke.setText(s + "");
				}
			});
			// Defaults to index 1 and switches to 0 only when the field already reads 有.
			int defaultValue = 1;
			String smoke = edit_person_smoke.getText().toString().trim();
			if (Util.isNotNull(smoke) && smoke.equals("有")) {
				defaultValue = 0;
			}

			selectView.showPopWindow(list, "", AddRecordUtil.getDefultValueByName(defaultValue + ""));

		} else if (view.getId() == R.id.rl_person_high||view.getId() == R.id.edit_person_weight) {
			isChange = true;
			final List<ArrayList<String>> list;

			list = AddRecordUtil.getContent("身高");

			selectView.setOnOKLisenter(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s = "";

					// The picker value has its unit removed and is parsed as an int, for example
					// "175厘米" gives 175, and the unit is added back for display.
					s = selectView.getContents() == null ? ""
							: "" + Integer.parseInt(selectView.getContents().replace("厘米", ""));
					edit_person_weight.setText(s + "厘米");
				}
			});
			String height = edit_person_weight.getText().toString().trim().replace("厘米", "");
			ArrayList<Integer> defaultValue = new ArrayList<>();
			if (Util.isNotNull(height)) {
				// The picker row is the height minus 40, for example 170 cm selects row 130; an
				// empty field uses the 身高 default instead.
				defaultValue.add(Integer.parseInt(height) - 40);
			} else {
				defaultValue = AddRecordUtil.getDefultValueByName("身高");
			}
			selectView.showPopWindow(list, "厘米", defaultValue);

		} else if (view.getId() == R.id.rl_person_birthday || view.getId() == R.id.edit_person_birthday) {// 选出生日期
			isChange = true;
			execSelectDate();
		} else if (view.getId() == R.id.rl_person_lastmedical|| view.getId()==R.id.tagview_allergy) {// 选过敏病史

			isChange = true;
			// With an empty catalogue, for example before its request returns or after it failed,
			// nothing opens, although isChange is already set. The last argument (2, 1, 0) is the
			// type SendMessageValue receives.
			if (allergyMedical.size() != 0) {
				MedicalDialog.Builder builder = new MedicalDialog.Builder(this, newDataView);
				builder.setContentData("过敏史", allergyMedical, 2);
				builder.setAddMedical(this);
				builder.create().show();
			}

		} else if (view.getId() == R.id.llv_person_familymedical|| view.getId()==R.id.tagview_family) {// 选家族病史

			isChange = true;
			if (familyMedical.size() != 0) {
				MedicalDialog.Builder builder = new MedicalDialog.Builder(this, newDataView);
				builder.setContentData("家族病史", familyMedical, 1);
				builder.setAddMedical(this);
				builder.create().show();
			}

		} else if (view.getId() == R.id.tagview_history||view.getId()==R.id.llv_person_historymedical) {// 选既往病史
			isChange = true;
			if (historyMedical.size() != 0) {

				MedicalDialog.Builder builder = new MedicalDialog.Builder(this, newDataView);
				builder.setContentData("既往病史", historyMedical, 0);
				builder.setAddMedical(this);
				builder.create().show();
			}

		} else if (view.getId() == R.id.tv_person_family) {// 创建账号

			isChange = true;
			Intent intent = new Intent(this, CreatememberThreeActivity.class);
			Bundle b = new Bundle();
			// userId must be numeric here; Integer.parseInt throws otherwise.
			b.putInt("id", Integer.parseInt(userId));
			b.putInt("isJoinByfamily", 3);
			intent.putExtras(b);
			startActivity(intent);

		} else if (view.getId() == R.id.delete) {
			isChange = true;
			final CommonDialog dialog = new CommonDialog(this, "提示",
					"您确定要删除" + edit_person_name.getText().toString().trim(), "取消", "确定");
			dialog.setLeftClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
			dialog.setRightClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Without a network the confirmation just closes; deleteFmailyPerson reports
					// the result of the request.
					if (Util.isNetworkAvailable(ModifyPersonalActivity.this)) {
						LoadingDialog dialog = new LoadingDialog(ModifyPersonalActivity.this);
						presenter.deleteFamilyPerson(RequestUrl.deleteFamilyPersonUrl, userId,
								ModifyPersonalActivity.this, dialog);
					}
				}

			});
			dialog.show();
		}
	}

	/**
	 * Back saves when there are changes and finishes otherwise.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChange) {
				saveData();
			} else {
				finish();
			}
		}
		// Back is always consumed here, so the framework never finishes the activity itself;
		// saveData or finish decides. Other keys fall through to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 修改
	public void saveData() {
		// Offline, the page finishes without saving, and every edit is lost.
		if (Util.NetworkAvailable(this)) {
			final LoadingDialog dialog = new LoadingDialog(this);
			dialog.show();
			String nick_name = "";
			if (Util.isNotNull(edit_person_name.getText().toString())) {
				nick_name = edit_person_name.getText().toString();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// The id goes into the body as an integer, so userId must parse.
			map.put("id", Integer.parseInt(userId));
			map.put("nickName", nick_name);
			// 判断当前图像是否更新
			if (Util.isNotNull(headImgUrl)) {
				map.put("headImg", headImgUrl);
			}

			String birthday = edit_person_birthday.getText().toString().trim();
			if (Util.isNotNull(birthday)) {
				map.put("birthday", birthday);
			}
			if (Util.isNotNull(edit_person_sex.getText().toString().trim())) {
				// Any text other than 男 is sent as 2, and any text other than 有 as 1 below.
				map.put("gender", edit_person_sex.getText().toString().trim().equals("男") ? 1 : 2);
			}

			if (Util.isNotNull(edit_person_smoke.getText().toString().trim())) {
				map.put("isSmoker", edit_person_smoke.getText().toString().trim().equals("有") ? 1 : 2);
			}

			String height = edit_person_weight.getText().toString().trim();
			if (Util.isNotNull(height)) {
				// The unit is removed and the number is sent as a string, for example "170厘米"
				// gives "170".
				height = height.replace("厘米", "");
				map.put("height", height);
			}

			// All three history lists are always sent, even if none of them was edited.
			map.put("usermapfamilymedicals", selfFamilyMedical);
			map.put("usermappastmedicals", selfHistoryMedical);
			map.put("userallergyhistories", selfAllergyMedical);
			// The remaining arguments let putPersonInfo update the cached profile and the posted
			// event after a successful response.
			final String params = DataUtil.objectToJSON(map);

			putPersonInfo(RequestUrl.putPersonUrl, params, headImgUrl, nick_name, height + "", dialog);

		} else {
			finish();
		}
	}

	private void initView() {
		dialog = new LoadingDialog(this, 1);
		delete = (TextView) findViewById(R.id.delete);
		mInflater = LayoutInflater.from(this);
		aCache = ACache.get(this);
		// 是否从创建的账号里进入
		isLogin = getIntent().getExtras().getBoolean("isLogin");
		// Both extras are read directly from getExtras(), so the intent must carry a bundle.
		// Own-profile editing (isOwner true, isLogin false) takes identity from preferences; every
		// other case takes it from extras.
		isEdit = getIntent().getExtras().getBoolean("isOwner");
		if (isEdit && !isLogin) {
			userId = sp.getUserId();
			userName = sp.getUserName();
			headImgUrl = sp.getHeadImgUrl();
		} else {
			userId = getIntent().getExtras().getString("userId");
			userName = getIntent().getExtras().getString("userName");
			headImgUrl = getIntent().getExtras().getString("headImgUrl");

		}

		user_info_bg = (LinearLayout) findViewById(R.id.user_info_bg);
		edit_person_birthday = ((TextView) findViewById(R.id.edit_person_birthday));
		edit_person_weight = (TextView) findViewById(R.id.edit_person_weight);
		edit_person_name = (TextView) findViewById(R.id.edit_person_name);
		edit_person_phone = (TextView) findViewById(R.id.edit_person_phone);
		edit_person_sex = (TextView) findViewById(R.id.edit_person_sex);
		edit_person_smoke = (TextView) findViewById(R.id.edit_person_smoke);
		// 选择姓名
		rl_person_name = (RelativeLayout) findViewById(R.id.rl_person_name);
		// 性别
		rl_person_sex = (RelativeLayout) findViewById(R.id.rl_person_sex);
		// 吸烟史
		rl_person_smoke = (RelativeLayout) findViewById(R.id.rl_person_smoke);
		// 身高
		rl_person_high = (RelativeLayout) findViewById(R.id.rl_person_high);
		// 日期
		rl_person_birthday = (RelativeLayout) findViewById(R.id.rl_person_birthday);
		// Handles deletion; its result returns through deleteFmailyPerson.
		presenter = new MainAddPresenter(this);
		// 既往病史
		llv_person_historymedical = (RelativeLayout) findViewById(R.id.llv_person_historymedical);
		// 家族病史
		llv_person_familymedical = (RelativeLayout) findViewById(R.id.llv_person_familymedical);
		// 过敏病史
		rl_person_lastmedical = (RelativeLayout) findViewById(R.id.rl_person_lastmedical);
		// 家族病史
		tagview_family = (TextView) findViewById(R.id.tagview_family);
		// 既往病史
		tagview_history = (TextView) findViewById(R.id.tagview_history);
		// 过敏史
		tagview_allergy = (TextView) findViewById(R.id.tagview_allergy);

		tv_edit = (TextView) findViewById(R.id.tv_edit);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// 设置背景图片
		BitmapDrawable bitmap = ImageUtil.getBitmap(this, R.drawable.ic_edit_info_root_bg);

		user_info_bg.setBackgroundDrawable(bitmap);

		tv_person_islogin = (TextView) findViewById(R.id.tv_person_family);

		// Gets the same temporary file name as the image click listener.
		ImagePresenter = new LoginPresenterImpl(localTempImageFileName);

		roundimage_portrait = (RoundImageView) findViewById(R.id.roundimage_portrait);

		// Read-only mode disables the name, sex and smoking fields here, and updateUI repeats it
		// after the profile loads.
		if (!isEdit) {
			setEditBle(edit_person_name);
			setEditBle(edit_person_sex);
			setEditBle(edit_person_smoke);
		}
		if (Util.isNotNull(userName)) {
			edit_person_name.setText(userName);
		}
		if (Util.isNotNull(headImgUrl)) {
			ImageUtil.getImageLoader(headImgUrl, roundimage_portrait);
		}
		// Account, delete and edit controls start hidden; updateUI reveals the first two only for
		// a profile the user created.
		tv_person_islogin.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);
		tv_person_islogin.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);
		tv_edit.setVisibility(View.GONE);
		personPresenter = new PersonPresenter(this);
		// Offline, nothing is fetched and no listeners except the back icon are wired, because
		// only updateUI adds them.
		if (Util.isNetworkAvailable(this)) {
			LoadingDialog dialog = new LoadingDialog(this);
			dialog.show();
			getPersonInfo(RequestUrl.getPersonUrl, userId, dialog);
		}
	}

	/**
	 * Turns off focus, click and enabled state so a read-only field ignores touch.
	 */
	void setEditBle(View v) {
		v.setFocusableInTouchMode(false);
		v.setClickable(false);
		v.setFocusable(false);
		v.setEnabled(false);
	}

	// 修改个人信息
	private void putPersonInfo(String url, String json, final String healImgurl, final String userName,
			final String userHeight, final LoadingDialog dialog) {
		// On error the page still closes by way of Util.Wait3SAndfinishActivity, so unsaved edits
		// are dropped.
		Responselistener<String> responseListener = new Responselistener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				UIUtil.toast(ModifyPersonalActivity.this, "保存失败", false);
				Util.Wait3SAndfinishActivity(ModifyPersonalActivity.this);
			}

			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				// Cached name, height and head URL change only for the signed-in user's own
				// profile, and an empty value never overwrites the cache.
				if (userId.equals(sp.getUserId())) {
					if (Util.isNotNull(userHeight)) {
						sp.setHeight(userHeight);
					}
					if (Util.isNotNull(userName)) {
						sp.setUserName(userName);
					}
					if (Util.isNotNull(headImgUrl)) {
						sp.setHeadImgUrl(headImgUrl);
					}
				}

				// The event carries the image URL and name passed in, so listeners can refresh
				// this person's entry.
				finish();
				EventBus.getDefault().post(new CommEventBus(healImgurl, userId, userName));
			}
		};
		personPresenter.putPersonInfo(url, json, responseListener);
	}

	// 返回所选值
	@Override
	public void SendMessageValue(List<MedicalHistoryBean> list, int type) {
		// Rebuilds one self list from the dialog's catalogue state, where type 0 is past history,
		// 1 family history and 2 allergy. Type-1 (unselected) items are dropped.
		String data = "";
		if (type == 0) {
			selfHistoryMedical = new ArrayList<UserMapPastBean>();
			for (int i = 0; i < list.size(); i++) {
				UserMapPastBean pastBean = new UserMapPastBean();
				pastBean.setUserId(Integer.parseInt(userId));
				// A selected catalogue item (type 2) is stored as a reference (type 1) with its
				// id. A custom item (type 3) is stored as a custom entry (type 2) with its name.
				if (list.get(i).getType() == 2) {
					pastBean.setType(1);
					data = data + "  " + list.get(i).getMedicalName();
					pastBean.setPastmedicalId(list.get(i).getId());
					selfHistoryMedical.add(pastBean);
				} else if (list.get(i).getType() == 3) {
					pastBean.setType(2);
					data = data + "  " + list.get(i).getMedicalName();
					pastBean.setPastmedicalname(list.get(i).getMedicalName());
					selfHistoryMedical.add(pastBean);
				}
			}

			tagview_history.setText(data);
		} else if (type == 1) {
			selfFamilyMedical = new ArrayList<UserMapFamilyBean>();
			for (int i = 0; i < list.size(); i++) {
				UserMapFamilyBean pastBean = new UserMapFamilyBean();
				pastBean.setUserId(userId);
				// The family bean takes userId as a string, while the past-history bean parses it
				// to an int; allergy beans carry no user id.
				if (list.get(i).getType() == 2) {
					pastBean.setType(1);
					data = data + "  " + list.get(i).getFamilyMedicalName();
					pastBean.setFamilymedicalId(String.valueOf(list.get(i).getId()));
					selfFamilyMedical.add(pastBean);
				} else if (list.get(i).getType() == 3) {
					pastBean.setType(2);
					data = data + "  " + list.get(i).getFamilyMedicalName();
					pastBean.setFamilymedicalname(list.get(i).getFamilyMedicalName());
					selfFamilyMedical.add(pastBean);
				}
			}

			tagview_family.setText(data);
		} else if (type == 2) {
			// Catalogue ids are stored as strings in allergy entries, which TagUpdate later parses
			// back with Integer.parseInt.
			selfAllergyMedical = new ArrayList<AllergyBean>();
			for (int i = 0; i < list.size(); i++) {
				AllergyBean pastBean = new AllergyBean();
				if (list.get(i).getType() == 2) {
					data = data + "  " + list.get(i).getMedicalName();
					pastBean.setType(1);
					pastBean.setAllergyId(String.valueOf(list.get(i).getId()));
					selfAllergyMedical.add(pastBean);
				} else if (list.get(i).getType() == 3) {
					data = data + "  " + list.get(i).getMedicalName();
					pastBean.setType(2);
					pastBean.setAllergyName(list.get(i).getMedicalName());
					selfAllergyMedical.add(pastBean);
				}
			}

			tagview_allergy.setText(data);
		}

	}

	/**
	 * On success MainActivity is opened with isGuide false; this activity does not call finish
	 * itself.
	 */
	@Override
	public void deleteFmailyPerson(boolean isSuccess) {
		if (isSuccess) {
			toastDialog = UIUtil.toast(this, "删除成功", true);
			Intent intent = new Intent(this, MainActivity.class);
			Bundle b = new Bundle();
			b.putBoolean("isGuide", false);
			intent.putExtras(b);
			startActivity(intent);

		} else {
			toastDialog = UIUtil.toast(this, "删除失败", false);
		}

	}

	// 既往病史、家族病史以及过敏病史
	@Override
	public void personOnDataPulled(String tag, boolean isSuccess, Object result) {
		// Each branch rebuilds its catalogue with every item of type 1 (unselected) and then lets
		// TagUpdate mark the person's picks. A failed request leaves the old list and tags
		// unchanged.
		if (tag.equals(getfamilyRequest_TAG)) {
			if (isSuccess) {
				try {
					JSONArray jsonArray = new JSONArray(result.toString());

					familyMedical = new ArrayList<MedicalHistoryBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						MedicalHistoryBean bean = new MedicalHistoryBean();
						bean.setId(jsonObject.getInt("id"));
						bean.setFamilyMedicalName(jsonObject.getString("familyMedicalName"));
						bean.setType(1);
						familyMedical.add(bean);
					}
				} catch (JSONException e) {
					// After a parse error the items read before the error are kept, and TagUpdate
					// still runs on them.
					e.printStackTrace();
				}
				TagUpdate(2);
			}

		} else if (tag.equals(getHistoryRequest_TAG)) {
			if (isSuccess) {
				try {
					JSONArray jsonArray = new JSONArray(result.toString());

					historyMedical = new ArrayList<MedicalHistoryBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						MedicalHistoryBean bean = new MedicalHistoryBean();
						bean.setId(jsonObject.getInt("id"));
						bean.setMedicalName(jsonObject.getString("medicalName"));
						bean.setType(1);
						historyMedical.add(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TagUpdate(1);
			}

		} else if (tag.equals(getallergyRequest_TAG)) {
			if (isSuccess) {

				try {
					JSONArray jsonArray = new JSONArray(result.toString());

					allergyMedical = new ArrayList<MedicalHistoryBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						MedicalHistoryBean bean = new MedicalHistoryBean();
						// Allergy items take their id from idAllergyData, while the family and
						// history items above read id.
						bean.setId(jsonObject.getInt("idAllergyData"));
						bean.setMedicalName(jsonObject.getString("allergyName"));
						bean.setType(1);
						allergyMedical.add(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				TagUpdate(3);
			}
		}

	}

	// 点击出生年月
	public void execSelectDate() {
		// Opens on the date in defaultcalendar. The chosen date is written to calendar and shown
		// as yyyy-MM-dd, which saveData sends unchanged.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months start at 0, the same as Calendar.set, so no adjustment is
				// needed.
				calendar.set(year, monthOfYear, dayOfMonth);
				edit_person_birthday.setText(DateHelper.getFormatDateTime(calendar, "yyyy-MM-dd"));
			}
		}, defaultcalendar.get(Calendar.YEAR), defaultcalendar.get(Calendar.MONTH),
				defaultcalendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Reports the resume to JPush and the Umeng analytics agent, each paired with the pause below.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Dismisses the upload dialog and the last toast if they still exist; the loading dialogs made
	 * by initView and saveData are local and are not covered here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null)
			dialog.dismiss();
		if (toastDialog != null)
			toastDialog.dismiss();
	}

}
