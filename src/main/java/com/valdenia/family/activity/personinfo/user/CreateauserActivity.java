/*
 * Collects a new user's nickname, birthday, height and gender, posts them as JSON and, on success,
 * stores the returned profile and moves on. The launching intent supplies password, isRegister,
 * modify and, when not registering, familyId. The birthday and height rows open pickers that fill
 * their text views. Completing builds parameter on the main thread. A worker thread then picks the
 * URL and enqueues a Volley POST whose listener shows toasts on failure or opens GuideActivity or
 * MainActivity on success.
 */
package com.valdenia.family.activity.personinfo.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.chart.AddRecordUtil;
import com.valdenia.family.activity.personinfo.main.GuideActivity;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.bean.CreateauserBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.Constants;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.DateHelper;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.SelectView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//用户信息填写界面
public class CreateauserActivity extends BaseActivity implements View.OnClickListener {

	// 昵称
	EditText edit_name;
	//生日
	TextView tv_birthday;
	//身高
	TextView tv_height;
	//生日文本框布局
	RelativeLayout rlv_birthday;
	//身高文本框布局
	RelativeLayout rlv_height;
	//完成按钮
	Button btn_complete;
	//返回按钮
	ImageView btn_return;
	//性别选择单选框
	RadioGroup radioGroup_sex;
	//输入的昵称
	String name;
	//输入的生日
	String birthday;
	//输入的身高
	String height;
	//输入的性别，
	int gender = 1;
	//0代表注册进入此页面，2代表从  加入家庭或邀请好友 进入此页面
	int modify = 0;

	// 数据加载提示
	LoadingDialog dialog;
	private Constants con = new Constants();
	private RequestUrl url = new RequestUrl();
	/**
	 * This is read from the intent only when isRegister is false. Otherwise it stays null.
	 */
	String familyId;
	String password;
	/**
	 * The JSON body is built in onClick and read later by runnable on another thread. Only the
	 * register and invite branches set it.
	 */
	String parameter;
	/**
	 * calendar holds the chosen birthday. defaultcalendar stays at the time of creation and only
	 * seeds the picker's starting date.
	 */
	Calendar calendar;
	Calendar defaultcalendar;

	private SharePreferenceUtil spUtil;
	/**
	 * These are compared against modify from the intent. 0 sends a flat user object, and 2 wraps
	 * it with familyId.
	 */
	private static int REGISTER = 0;// 注册
	private static int MODITY = 1;// 修改
	private static int INVITE = 2;// 邀请好友、加入家庭
	/**
	 * This is set from getBoolean, which gives false when the extra is missing, so it is not null
	 * after onCreate.
	 */
	Boolean isRegister;
	// 声明AlertDialog对象
	private AlertDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createauser_layout);
		SysApplication.getInstance().addActivity(this);
		spUtil = new SharePreferenceUtil(CreateauserActivity.this, "");
		// getExtras is used without a check, so the launching intent must carry extras.
		Bundle bundle = this.getIntent().getExtras();
		// 获取密码
		password = bundle.getString("password");
		isRegister = bundle.getBoolean("isRegister");
		if (!isRegister) {
			familyId = bundle.getString("familyId");
		}
		// getInt gives 0, the register value, when the extra is absent.
		modify = bundle.getInt("modify");
		// 获取当前日期
		calendar = Calendar.getInstance();
		defaultcalendar = Calendar.getInstance();
		// 初始化
		init();
	}

	// 选择日期弹窗
	public void execSelectDate() {
		// The picker always opens twenty years before the current year, on today's month and day.
		// It reads defaultcalendar, not calendar, so it ignores any earlier choice.
		DatePickerDialog d = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datePicker, int year,
							int month, int day) {
						// DatePicker months are zero-based like Calendar's, so they pass straight
						// through. The text then shows the result as yyyy-MM-dd.
						calendar.set(year, month, day);
						tv_birthday.setText(DateHelper.getFormatDateTime(
								calendar, "yyyy-MM-dd"));
					}
				}, defaultcalendar.get(Calendar.YEAR) - 20,
				defaultcalendar.get(Calendar.MONTH),
				defaultcalendar.get(Calendar.DAY_OF_MONTH));
		d.show();
	}

	// 初始化
	public void init() {
		dialog = new LoadingDialog(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_height = (TextView) findViewById(R.id.tv_height);
		rlv_birthday = (RelativeLayout) findViewById(R.id.rlv_birthday);
		rlv_birthday.setOnClickListener(this);
		rlv_height = (RelativeLayout) findViewById(R.id.rlv_height);
		rlv_height.setOnClickListener(this);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
		btn_return = (ImageView) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		radioGroup_sex = (RadioGroup) findViewById(R.id.radioGroup_sex);
		radioGroup_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the two known ids change gender. It starts at 1, so an untouched
						// group sends 1.
						switch (checkedId) {
						case R.id.radioButton_man:
							gender = 1;
							break;
						case R.id.radioButton_woman:
							gender = 2;
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The fields are reread on every click, including picker clicks.
		name = edit_name.getText().toString().trim();
		birthday = tv_birthday.getText().toString().trim();
		height = tv_height.getText().toString().trim();
		final SelectView selectView = new SelectView(this);
		switch (v.getId()) {
		case R.id.btn_complete:
			// The checks run in the order name, birthday, height, and only the first empty field
			// gets a toast.
			if (Util.isNull(name)) {
				UIUtil.toast(this, "请设置昵称", false);
			} else if (Util.isNull(birthday)) {
				UIUtil.toast(this, "请设置生日", false);
			} else if (Util.isNull(height)) {
				UIUtil.toast(this, "请设置身高", false);
			} else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("nickName", name);// 昵称
                map.put("status", 1);// 是否启用 1启用，0停用
                map.put("password", DataUtil.md5_32(password));// 密码
                map.put("birthday", birthday);
                map.put("gender", gender);// 性别 1是男，2是女
                map.put("height",
                        Integer.parseInt(height.replace("厘米", "")));
                // Register sends the user object itself with the stored phone. Invite nests the
                // same object under usersList beside familyId. With any other modify value,
                // parameter keeps its previous value.
                if (modify == REGISTER) {
                    map.put("phone", spUtil.getUserPhone());// 手机号码
                    JSONObject params = new JSONObject(map);
                    parameter = params.toString().trim();
                } else if (modify == INVITE) {
                    Map<String, Object> maps = new HashMap<String, Object>();
                    maps.put("familyId", familyId);
                    map.put("phone", spUtil.getUserPhone());// 手机号码
                    maps.put("usersList", map);// user属性集合
                    JSONObject params = new JSONObject(maps);
                    parameter = params.toString().trim();

                }
				// Without a network no request is made and the loading dialog is not shown.
				if (Util.isNetworkAvailable(this)) {
					dialog.show();
					// The thread only picks the URL and enqueues the request. The loading dialog
					// stays open until a listener dismisses it.
					Thread thread = new Thread(runnable);
					thread.start();
				}
			}
			break;
		case R.id.btn_return:
			// This local CommonDialog shadows the LoadingDialog field within this case. The right
			// button's dismiss closes this prompt, not the loading dialog.
			CommonDialog dialog = new CommonDialog(this, "提示",
					this.getResources().getString(R.string.exitCreateauser),
					"取消注册", "现在完善");
			dialog.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 取消注册
					Intent intent = new Intent(CreateauserActivity.this,
							ValidationActivity.class);
					// If ValidationActivity is already in the task, CLEAR_TOP closes the
					// activities above it, this one included. The extras mirror how this screen
					// was opened.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (isRegister) {
						intent.putExtra("modify", 0);
					} else {
						intent.putExtra("modify", 2);
						intent.putExtra("familyId", familyId);
					}

					startActivity(intent);
				}
			});
			dialog.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 现在完善
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		// 生日
		case R.id.rlv_birthday:
			execSelectDate();
			break;
		// 身高
		case R.id.rlv_height:
			// The rows and the default value both come from AddRecordUtil for the key 身高. The
			// confirmed text still carries 厘米, which later code strips.
			List<ArrayList<String>> listheight = AddRecordUtil.getContent("身高");
			selectView.setOnOKLisenter(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_height.setText(selectView.getContents());
				}
			});
			selectView.showPopWindow(listheight, "厘米",
					AddRecordUtil.getDefultValueByName("身高"));
			break;
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The URL follows isRegister while the body shape followed modify, so the two extras
			// must agree. When isRegister is false and modify is not 2, no request is sent.
			if (isRegister) {
				getCreateRequest(url.CreateauserUrl, parameter);
			} else if (modify == INVITE) {
				getCreateRequest(url.userAndJoinUrl, parameter);
			}
		}
	};

	// 注册userfamily
	private void getCreateRequest(String Url, String params) {
		Responselistener createListener = new Responselistener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dialog.dismiss();
				// Only 500 and 400 responses get a message. Other status codes just close the
				// dialog, and a missing response, as on a timeout, reports 注册失败.
				if (Util.isNotNull(volleyError.networkResponse)) {
					if (volleyError.networkResponse.statusCode == 500) {
						UIUtil.toast(CreateauserActivity.this, "注册失败", false);
					} else if (volleyError.networkResponse.statusCode == 400) {
						UIUtil.toast(CreateauserActivity.this, "手机号重复", false);
					}
				} else {
					UIUtil.toast(CreateauserActivity.this, "注册失败", false);
				}
			}

			@Override
			public void onResponse(Object response) {
				JSONObject jsonObject;
				try {
					// Every listed key is required. A missing or mistyped field throws
					// JSONException, which is printed and leaves the user on this screen.
					jsonObject = new JSONObject(response.toString());
					CreateauserBean createauser = new CreateauserBean();
					createauser.setId(jsonObject.getInt("id"));
					createauser.setNickName(jsonObject.getString("nickName"));
					createauser.setStatus(jsonObject.getInt("status"));
					createauser.setPhone(jsonObject.getString("phone"));
					createauser.setPassword(jsonObject.getString("password"));
					createauser.setGender(jsonObject.getInt("gender"));
					createauser.setBirthday(jsonObject.getString("birthday"));
					createauser.setHeight(jsonObject.getInt("height"));
					createauser.setHeadImg(jsonObject.getString("headImg"));
					if (createauser != null) {
						Intent intent = new Intent();
						// The new id, nickname, head image URL and unit-free height are saved to
						// preferences before navigating.
						spUtil.setUserId(createauser.getId() + "");
						spUtil.setUserName(createauser.getNickName());
						spUtil.setHeadImgUrl(createauser.getHeadImg());
						spUtil.setHeight(height.replace("厘米", ""));
						Bundle bundle = new Bundle();
						//如果是注册成功   跳转到引导界面
						if (isRegister == true) {
							UIUtil.toast(CreateauserActivity.this, "注册成功", true);
							bundle.putString("userName",
									createauser.getNickName());
							intent.setClass(CreateauserActivity.this, GuideActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							//否则直接跳到主界面
							intent.setClass(CreateauserActivity.this,
									MainActivity.class);
							bundle.putBoolean("isGuide", false);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This is reached after success and after a parse failure alike, so the loading
				// dialog is closed either way.
				dialog.dismiss();
			}
		};
		// The POST is built by RequestUtil and added to the queue from VolleyUtil. createListener
		// receives both outcomes.
		RequestQueue queue = VolleyUtil.initialize(this);
		queue.add(RequestUtil.JSONRequestPost(this, Url, params,
				createListener));
	}
	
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

}
