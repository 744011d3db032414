/*
 * Runs the step after a verification code is sent, for sign-up and password flows. The "modify"
 * extra picks one of four modes: register, reset password, invited user, or enabling an existing
 * user. The mode sets the labels in init and decides what the complete button does. The expected
 * code comes from the "code" extra and is replaced when a resend succeeds. The entered code and
 * password are checked locally, then the mode's action runs. Register and invite pass the password
 * to CreateauserActivity, while reset and enable send it through DataUtil.md5_32 to the server.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.PersonPresenter;
import com.valdenia.family.util.CheckUtil;
import com.valdenia.family.util.Constants;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */

public class RegisteredActivity extends BaseActivity implements View.OnClickListener{

	private Constants con = new Constants();
	private RequestUrl url = new RequestUrl();
	/** 注册 */
	private static int REGISTER = 0;
	private Button btn_complete;
	/** 修改密码 */
	private static int MODITY = 1;
	/** 邀请编辑用户 */
	private static int INVITE = 2;
	/** 已经是用户后允许编辑用 */
	private static int ALLOW_USER = 3;
	private String code_registered;
	/**
	 * This is the expected verification code. It is compared as a string with the trimmed input.
	 */
	String UserCode;
	private EditText edit_code;
	//返回登入
	TextView back_login;
	private Button btn_timing;
	private TimeCount time;
	private SharePreferenceUtil spUtil;
	private EditText edit_password;
	private String password_registered;
	/**
	 * This is the mode read from the intent: 0 register, 1 reset, 2 invite, 3 enable user.
	 */
	int modify = 0;
	private TextView text_password;
	/**
	 * This is the JSON body for the reset request. It is built on the UI thread and read by the
	 * worker thread started right after.
	 */
	String parameter;
	String familyId = null;
	String userId;
	LinearLayout llv_law;
	 /**
	  * It is bound to the looper of the thread that constructs the activity. It delays finish
	  * after a user is enabled.
	  */
	 Handler handler = new Handler();
	 LoadingDialog dialog;
	PersonPresenter personPresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered_dnevui);
		SysApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the key is absent, so a missing mode means REGISTER.
		modify = bundle.getInt("modify");
		if (modify == INVITE) {
			familyId = getIntent().getExtras().getString("familyId");
		} else if (modify == ALLOW_USER) {
			userId = getIntent().getExtras().getString("userId");
		}
		init();
		// The timer runs 60 000 ms in total with a 1000 ms tick, so the resend button locks for
		// about a minute as soon as the screen opens.
		time = new TimeCount(60 * 1000, 1000);
		time.start();
		// spUtil is created here, before any click can read the stored phone number from it.
		spUtil = new SharePreferenceUtil(RegisteredActivity.this,
				"");
	}

	public void init() {
		dialog=new LoadingDialog(this);
		personPresenter=new PersonPresenter(this);
		UserCode = getIntent().getExtras().getString("code");
		btn_complete = (Button) this.findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
		btn_timing = (Button) this.findViewById(R.id.btn_timing);
		btn_timing.setOnClickListener(this);
		llv_law = (LinearLayout) this.findViewById(R.id.llv_law);
		llv_law.setOnClickListener(this);
		back_login = (TextView) this.findViewById(R.id.back_login);
		back_login.setOnClickListener(this);
		edit_code = (EditText) this.findViewById(R.id.edit_code);
		edit_password = (EditText) this.findViewById(R.id.edit_password);
		text_password= (TextView) this.findViewById(R.id.text_password);
		// INVITE shares the register labels and treaty row. ALLOW_USER leaves the treaty row at
		// its layout visibility.
		if (modify == REGISTER || modify == INVITE) {
			text_password.setText("密  码");
			btn_complete.setText(R.string.register);
			LinearLayout lltreaty = (LinearLayout) this
					.findViewById(R.id.lltreaty);
			lltreaty.setVisibility(View.VISIBLE);
		} else if (modify == MODITY) {
			text_password.setText("重置密码");
			LinearLayout lltreaty = (LinearLayout) this
					.findViewById(R.id.lltreaty);
			lltreaty.setVisibility(View.INVISIBLE);
			btn_complete.setText(R.string.ok);
		}else if (modify == ALLOW_USER) {
			text_password.setText("密  码");
			btn_complete.setText(R.string.ok);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the code is trimmed. Spaces typed in the password reach the validation below and
		// get it rejected.
		code_registered = edit_code.getText().toString().trim();

		password_registered = edit_password.getText().toString();
		
		switch (v.getId()) {
		case R.id.btn_timing:
			time.start();
			// Reset mode requests from ModifycodeUrl, and every other mode from GetcodeUrl. Both
			// append the stored phone number.
			if (modify != MODITY) {
				new Thread() {
					public void run() {
						getverificationcodeRequest(url.GetcodeUrl,
								spUtil.getUserPhone());
					};
				}.start();
			} else if (modify == MODITY) {
				new Thread() {
					public void run() {
						getverificationcodeRequest(url.ModifycodeUrl,
								spUtil.getUserPhone());
					};
				}.start();
			}

			break;
		case R.id.llv_law:
			Intent	intent2 = new Intent(this, LawActivity.class);
			this.startActivity(intent2);
			break;
		case R.id.btn_complete:
			if (Util.isNull(code_registered)) {
				UIUtil.toast(this, "请输入正确的验证码", false);
			} else {
				// The code must equal UserCode and also be exactly four digits. For example,
				// "12345" fails even when it matches. All three failures show the same message.
				if (!code_registered.equals(UserCode)) {
					UIUtil.toast(this, "请输入正确的验证码", false);
				} else {
					if (code_registered.length() != 4
							|| CheckUtil.isMath(code_registered) == false) {
						UIUtil.toast(this, "请输入正确的验证码", false);
					} else {

						if (Util.isNull(password_registered)) {
							UIUtil.toast(this,
									"请输入密码。密码可以是6-20位的数字、字母、特殊字符的任意组合", false);

						} else {
							// A password is accepted at 6 to 20 chars with no Chinese and no ASCII
							// or U+3000 space. For example, "abc123" passes, while "abc 123" and
							// "abc12" fail.
							if (password_registered.length() < 6
									|| password_registered.length() > 20
									|| DataUtil
											.isContainsChinese(password_registered)
									|| password_registered.indexOf(" ") > -1
									|| password_registered.indexOf("\u3000") > -1) {

								UIUtil.toast(this,
										"请输入密码。密码可以是6-20位的数字、字母、特殊字符的任意组合", false);
							} else {
								if (modify == REGISTER || modify == INVITE) {
									Intent intents = new Intent(this,
											CreateauserActivity.class);
									Bundle typeBundle = new Bundle();
									// Register sends isRegister true. Invite sends false plus the
									// familyId this screen received. The plain password travels as
									// an extra to the next screen.
									if (modify == REGISTER) {
										typeBundle.putBoolean("isRegister",
												true);
									} else {
										typeBundle.putBoolean("isRegister",
												false);
										typeBundle.putString("familyId",
												familyId);
									}
									typeBundle.putInt("modify", modify);
									intents.putExtras(typeBundle);
									intents.putExtra("password",
											password_registered);
									startActivity(intents);
								} else if (modify == MODITY) {
									JSONObject params = new JSONObject();
									try {
										params.put("phone",
												spUtil.getUserPhone());
										params.put("password", DataUtil
												.md5_32(password_registered));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									parameter = params.toString().trim();
									//判断网络是否可用
									if (Util.isNetworkAvailable(this)) {
										new Thread() {
											public void run() {
												getChangepasswordRequest(
														url.ModifypasswordUrl,
														parameter);
											};
										}.start();

									}
								} else if (modify == ALLOW_USER) {
									Map<String, Object> map = new HashMap<String, Object>();
									// The body holds status 1, the user id and the hashed
									// password. userId must be a decimal integer string, or
									// parseInt throws NumberFormatException.
									map.put("status", 1);//允许用户使用app
									map.put("id", Integer.parseInt(userId));
									map.put("password", DataUtil
											.md5_32(password_registered));
									JSONObject params = new JSONObject(map);
									this.putPersonInfo(url.putPersonUrl, params
											.toString());
									
								}
							}
						}
					}
				}
			}
			break;
		case R.id.back_login://返回登入
			// This local dialog shadows the LoadingDialog field of the same name within this case.
			final CommonDialog dialog = new CommonDialog(this,
					"提示", getResources().getString(R.string.dialog_text),
					"确定",
					"取消");
			// The left button opens LoginActivity without dismissing the dialog or finishing this
			// screen.
			dialog.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intents = new Intent(RegisteredActivity.this,
							LoginActivity.class);
					startActivity(intents);
				}
			});
			dialog.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	/*
	 * 修改密码
	 */
	private void getChangepasswordRequest(String Url, String jsonRequest) {
		// On success the user is sent to LoginActivity and this screen finishes. On failure only a
		// toast appears.
		Responselistener listener = new Responselistener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UIUtil.toast(RegisteredActivity.this, "修改密码失败", false);
			}
			@Override
			public void onResponse(Object respBean) {
				UIUtil.toast(RegisteredActivity.this, "修改密码成功", true);
				Intent intent = new Intent(RegisteredActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		};

		RequestQueue queue = VolleyUtil.initialize(this);
		queue.add(RequestUtil.JSONRequestPut(this, Url, jsonRequest, listener));
	}

	/**
	 * 获取验证码
	 */
	private void getverificationcodeRequest(String Url, String phone) {
		// Each call builds a new queue, whereas getChangepasswordRequest gets one from
		// VolleyUtil.initialize.
		RequestQueue reQueue = Volley.newRequestQueue(this);
		// 错误处理
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				UIUtil.toast(RegisteredActivity.this, "获取验证码失败", false);
			}
		};
		ResponseHandler responseHandler = new ResponseHandler() {
			@Override
			public void handler(Object respBean) {
				Map<String, Object> respMap = new HashMap<String, Object>();
				respMap = DataUtil.jsonToObject(respBean.toString());
				// When statusCode is 200, the "code" value becomes the new expected code through
				// string concatenation. A missing code would become the text "null".
				Long  statusCode = (Long) respMap.get("statusCode");// 判断是否有数据
				if (statusCode==200) {
					UIUtil.toast(RegisteredActivity.this, "获取验证码成功", true);
					UserCode = respMap.get("code") + "";
				}
			}
		};

		reQueue.add(RequestUtil.JSONObjectRequestGET(Url + phone, this,
				responseHandler, errorHandler));
	}

	/**
	 * The method is empty, so the back key does nothing. The screen is left through the back_login
	 * dialog or a completed flow.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Each onTick disables btn_timing and shows whole seconds left, so 45300 ms shows "45".
	 * onFinish re-enables the button with the normal background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_timing.setText("重新获取");
			btn_timing.setClickable(true);
			btn_timing
					.setBackgroundResource(R.drawable.login_button_nomal_bg);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			btn_timing.setBackgroundResource(R.drawable.login_button_unslip_bg);
			btn_timing.setClickable(false);
			btn_timing.setText(millisUntilFinished / 1000 + "秒可重获");
		}
	}
	/*
	 * 设置用户状态和密码
	 */
	private void putPersonInfo(String url,String params) {
		Responselistener<String> responseListener = new Responselistener<String>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Both callbacks dismiss the loading dialog before showing the result.
				dialog.dismiss();
				UIUtil.toast(RegisteredActivity.this, "注册失败", false);
			}

			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				UIUtil.toast(RegisteredActivity.this, "注册成功", true);
				Intent intent = new Intent(RegisteredActivity.this,
						LoginActivity.class);
				//延时关闭
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1500);
				startActivity(intent);
			}
		};
		// PersonPresenter sends the request and reports back through responseListener.
		personPresenter.putPersonInfo(url, params,responseListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this); // 极光
		 MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this); // 极光
		 MobclickAgent.onPause(this);
	}
	

}
