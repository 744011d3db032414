/*
 * Screen that takes a phone number and asks the server to text a verification code, in the mode
 * given by the intent extra "modify". When the number passes the checks it is stored, a toast is
 * shown, and 500 ms later, if the network is available, a loading dialog appears and a Volley GET
 * is queued from a new thread. A status of 200 opens RegisteredActivity with the code. It uses
 * ALLOW_USER mode and the user id when the reply carries UserStatus, and otherwise the current
 * mode. HTTP errors become toasts chosen by status code and mode. onResume and onPause pass the
 * lifecycle on to JPush and MobclickAgent.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.jpush.SysApplication;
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
import com.valdenia.family.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ValidationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode values compared with the "modify" extra; ALLOW_USER is only sent on to
     * RegisteredActivity.
     */
    private static int REGISTER = 0; //注册
    private static int MODITY = 1;
    private static int INVITE = 2;//邀请注册
    private static int ALLOW_USER = 3;//旧换新
    private Button btn_validation;
    TextView edit_back;
    private EditText edit_phone;
    /**
     * Code from the server reply, passed on as a string.
     */
    private Long UserCode;
    private SharePreferenceUtil spUtil;
    private String phone_validation = null;
    private Constants con = new Constants();
    private RequestUrl url = new RequestUrl();
    /**
     * Overwritten in onCreate; getInt gives 0, which is REGISTER, when the extra is missing, but
     * getExtras itself must not be null.
     */
    int modify = REGISTER;
    String familyId;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation);
        SysApplication.getInstance().addActivity(this);
        spUtil = new SharePreferenceUtil(this, "");
        modify = getIntent().getExtras().getInt("modify");
        if (modify == INVITE){
            // Only INVITE reads familyId, and it is forwarded to RegisteredActivity only in that
            // mode.
            familyId = getIntent().getExtras().getString("familyId");
        }
        init();
    }

    public void init() {
        btn_validation = (Button) findViewById(R.id.btn_validation);
        edit_back = (TextView) findViewById(R.id.edit_back);// 返回
        btn_validation.setOnClickListener(this);
        edit_back.setOnClickListener(this);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, the back button included.
        phone_validation = edit_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.edit_back:// 返回
                finish();
                break;
            case R.id.btn_validation:// 获取验证码
                // An empty number and a number for which checkAccount returns true get the same
                // toast and send no request.
                if (Util.isNull(phone_validation)) {
                    UIUtil.toast(ValidationActivity.this, "请输入11位手机号", false);
                } else if(CheckUtil.checkAccount(phone_validation)){
                    UIUtil.toast(ValidationActivity.this, "请输入11位手机号", false);
                }else if (modify == REGISTER || modify == INVITE) {
                    spUtil.setUserPhone(phone_validation);
                    UIUtil.toast(ValidationActivity.this, "验证码将稍后通过短信方式发送", 500);
                    // The request starts 500 ms after the toast; with no network the runnable ends
                    // without a message or request.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Util.isNetworkAvailable(ValidationActivity.this)) {
                                final LoadingDialog dialog = new LoadingDialog(ValidationActivity.this);
                                dialog.show();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // The thread only builds the request and adds it to the
                                        // queue.
                                        getverificationcodeRequest(url.GetcodeUrl, phone_validation, dialog);
                                    }
                                }.start();
                            }
                        }
                    }, 500);

                } else if (modify == MODITY) {
                    spUtil.setUserPhone(phone_validation);
                    UIUtil.toast(ValidationActivity.this, "验证码将稍后通过短信方式发送", 500);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Util.isNetworkAvailable(ValidationActivity.this)) {
                                final LoadingDialog dialog = new LoadingDialog(ValidationActivity.this);
                                dialog.show();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        getverificationcodeRequest(url.ModifycodeUrl, phone_validation, dialog);
                                    }
                                }.start();
                            }
                        }
                    }, 500);

                }
                break;
        }
    }

    private void getverificationcodeRequest(String Url, String phone, final LoadingDialog dialog) {
        // A new request queue is created for every code request.
        RequestQueue reQueue = Volley.newRequestQueue(this);
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                dialog.dismiss();
                // Errors without a network response show no toast. A 400 shows a mode-specific
                // message only for REGISTER and MODITY, so INVITE gets none.
                if (Util.isNotNull(error.networkResponse)) {
                    int errorStatusCode = error.networkResponse.statusCode;
                    if (errorStatusCode == 400) {
                        if (modify == REGISTER) {
                            UIUtil.toast(ValidationActivity.this, "该手机已注册，如果密码遗忘，请到登录页面使用“忘记密码”功能", false);
                        } else if (modify == MODITY) {
                            UIUtil.toast(ValidationActivity.this, "该用户不存在", false);
                        }
                    } else if (errorStatusCode == 401) {
                        UIUtil.toast(ValidationActivity.this, "短信发送失败", false);
                    } else {
                        UIUtil.toast(ValidationActivity.this, "获取验证码失败,请重试", false);
                    }
                }
            }
        };
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                dialog.dismiss();
                Map<String, Object> respMap = new HashMap<String, Object>();
                respMap = DataUtil.jsonToObject(respBean.toString());
                // The parsed statusCode is a Long, and it is unboxed for the compare with 200.
                Long statusCode = (Long) respMap.get("statusCode");
                if (statusCode == 200) {
                    String userstatus = null;
                    // When UserStatus is present, the ALLOW_USER path below is taken in place of
                    // the current mode.
                    if(Util.isNotNull(respMap.get("UserStatus"))){
                        userstatus =  respMap.get("UserStatus") + "";
                    }
                    UserCode = (Long) respMap.get("code");
                    Intent intent = new Intent(ValidationActivity.this, RegisteredActivity.class);
                    Bundle bundle = new Bundle();
                    // If the reply has no code this becomes the string "null", but then only the
                    // ALLOW_USER path can open the next screen.
                    bundle.putString("code", UserCode+"");
                    if (Util.isNotNull(userstatus)) {
                        // UserId must be present whenever UserStatus is, because toString is
                        // called on it directly.
                        String userId = respMap.get("UserId").toString();
                        bundle.putInt("modify", ALLOW_USER);
                        bundle.putString("userId", userId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (UserCode != null) {
                        intent.putExtra("modify", modify);
                        if (modify == INVITE){
                            intent.putExtra("familyId", familyId);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        };
        // The phone number is appended to the URL for a GET request.
        reQueue.add(new RequestUtil().JSONObjectRequestGET(Url + phone, this, responseHandler, errorHandler));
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
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }
}
