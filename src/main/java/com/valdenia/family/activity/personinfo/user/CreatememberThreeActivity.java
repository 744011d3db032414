/*
 * Takes a phone number and, depending on how the screen was launched, either sends an SMS
 * invitation carrying a family's name and code or asks the server to let an already created member
 * log in with that number. onCreate reads isJoinByfamily from the extras, with 1 when the key is
 * absent. Mode 1 needs familyName and familyCode, while modes 2 and 3 need the member id. After
 * onClick validates the number, mode 1 goes through SMSCodeRequest as a GET and any other mode
 * through getCreateRequest as a JSON POST. A successful POST opens MainActivity, while a
 * successful SMS request only shows a toast.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.CheckUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助成员登陆
 */
public class CreatememberThreeActivity extends BaseActivity implements OnClickListener {
    /**返回*/
    Button btn_return;
    /**完成*/
    Button btn_complete;
    /**手机号*/
    EditText edit_phone;
    /**新创建成员的Id*/
    int id;
    /**
     * 是否是通过家庭码加入家庭
     */
    int isJoinByfamily;
    /**
     * 家庭名称
     */
    String familyName;
    /**
     * 家庭邀请码
     */
    String familyCode;
    /**
     * 发送短信所需参数
     */
    String phone;
    /**
     * Holds the JSON body for the login request so the background thread can read it.
     */
    String parameter;
    private RequestUrl url = new RequestUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createmember_three);
        SysApplication.getInstance().addActivity(this);
        Bundle bundle = getIntent().getExtras();
        // A missing key yields 1, the SMS invitation mode. A value other than 1, 2 or 3 loads
        // neither the family fields nor the id, so id stays 0 and is still posted.
        isJoinByfamily = bundle.getInt("isJoinByfamily", 1);
        if (isJoinByfamily==1) {
            familyName=bundle.getString("familyName");
            familyCode=bundle.getString("familyCode");
        } else if (isJoinByfamily == 2||isJoinByfamily==3) {
            id = bundle.getInt("id");
        }
        init();
    }
        /**初始化控件*/
    public void init(){
        //成员的手机号
        edit_phone=(EditText)findViewById(R.id.edit_phone);
        //完成
        btn_complete=(Button)findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
        //上一步
        btn_return=(Button)findViewById(R.id.btn_return);
        btn_return.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, so the complete branch checks the number as typed at that moment.
        phone= edit_phone.getText().toString().trim();
        switch (v.getId()){
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_complete:
                if (Util.isNull(phone)) {
                    UIUtil.toast(this, "请输入11位手机号", false);
                } else if (CheckUtil.checkAccount(phone)) {
                    UIUtil.toast(this, "请输入11位手机号", false);
                } else {
                    JSONObject object = new JSONObject();
                    // Only mode 1 takes the SMS invitation path; every other mode posts id and
                    // phone to the login URL.
                    if (isJoinByfamily == 1) {
                        if (Util.isNetworkAvailable(this)) {
                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // The phone, family name and family code are appended after
                                    // SMSCodeInviteUrl as successive path segments, in that order,
                                    // separated by slashes.
                                    SMSCodeRequest(url.SMSCodeInviteUrl + phone + "/"+familyName+"/"+familyCode);
                                }
                            };
                            t.start();
                        }
                    } else {
                        try {
                            // The login body pairs the member id from the launching screen with
                            // the typed phone.
                            object.put("id", id);
                            object.put("phone", phone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        parameter = object.toString().trim();
                        // Without a network connection nothing is sent and no message is shown.
                        if (Util.isNetworkAvailable(this)) {
                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    getCreateRequest(url.allowLoginUrl, parameter);
                                }
                            };
                            t.start();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Posts the JSON body. Success opens MainActivity with isGuide false, and failure chooses a
     * message from the HTTP status and the launch mode.
     */
    private void getCreateRequest(String Url, String params) {
        Responselistener listener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With a response, only status 400 in mode 2 or mode 3 shows a message, each with
                // its own wording; other statuses and modes stay silent. With no response, the
                // send failure toast appears.
                if (error.networkResponse != null) {
                    if (isJoinByfamily == 2) {
                        if (error.networkResponse.statusCode == 400) {
                            UIUtil.toast(CreatememberThreeActivity.this, "该成员己注册，请返回并选择“完成”", false);
                        }
                    } else if (isJoinByfamily == 3) {
                        if (error.networkResponse.statusCode == 400) {
                            UIUtil.toast(CreatememberThreeActivity.this, "该手机号已注册，请重新输入", false);
                        }
                    }
                } else {
                    UIUtil.toast(CreatememberThreeActivity.this, "短信发送失败", false);
                }
            }

            @Override
            public void onResponse(Object json) {
                UIUtil.toast(CreatememberThreeActivity.this, "邀请码将稍后通过短信方式发送", 500);
                Intent intent = new Intent(CreatememberThreeActivity.this, MainActivity.class);
                intent.putExtra("isGuide", false);
                startActivity(intent);
            }
        };

        RequestQueue queue = VolleyUtil.initialize(this);
        new RequestUtil();
        queue.add(RequestUtil.JSONRequestPost(this, Url, params, listener));
    }

    /**
     * 面向家庭成员发送短信邀请
     * @param Url
     */
    private void SMSCodeRequest(String Url) {
        // On success only a toast appears and the screen stays open, unlike the login path, which
        // moves on to MainActivity.
        ResponseHandler responseHandler = new ResponseHandler() {

            @Override
            public void handler(Object respBean) {
                UIUtil.toast(CreatememberThreeActivity.this, "邀请码将稍后通过短信方式发送", 500);

            }
        };
        // 请求错误的监听
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {

                // Same split as the POST path: a 400 status shows the already-registered message,
                // other statuses are silent, and a missing response shows the send failure.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 400) {
                        UIUtil.toast(CreatememberThreeActivity.this, "该成员己注册，请返回并选择“完成”", false);
                    }
                } else {
                    UIUtil.toast(CreatememberThreeActivity.this, "短信发送失败", false);
                }
            }
        };
        // 短信邀请
        RequestQueue request = VolleyUtil.initialize(this);
        new RequestUtil();
        // The invitation is a GET whose data travel entirely in the URL, so there is no request
        // body.
        request.add(RequestUtil.StringRequestGET(Url, this,
                responseHandler, errorHandler));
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
