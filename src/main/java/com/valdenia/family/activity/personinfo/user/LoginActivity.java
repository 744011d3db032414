/*
 * Signs a user in with phone and password and leads to registration, password recovery and
 * invite-code entry. init fills in the phone saved in preferences, if there is one. A login click
 * validates input, puts {"phone", digest} into ss, shows a loading dialog and starts a thread that
 * posts through Volley. On success the user object is parsed and cached in ACache under
 * "userInfo", and its fields are copied into preferences. MainActivity then opens, and JPush gets
 * the user id as tag and alias. The Back key exits the app only when pressed twice within 1.5
 * seconds.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.bean.CreateauserBean;
import com.valdenia.family.jpush.JpushUtil;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.CheckUtil;
import com.valdenia.family.util.Constants;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import simplecache.ACache;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_invitecode;
    private Button btn_login;
    private Button btn_validation;
    private EditText edit_password;
    private EditText edit_phone;
    private TextView text_forget;
    /**
     * Values passed as the "modify" extra to ValidationActivity: this screen sends 0 for
     * registration and 1 for a forgotten password, and the invite screen sends the literal 2.
     */
    private static  int REGISTER = 0;
    private static int MODITY = 1;
    private static int INVITE = 2;
    private static int ALLOW_USER = 3;
    private ACache mCache;
    private SharePreferenceUtil spUtil;
    private RequestUrl url  =  new RequestUrl();
    private String login_phone = null;
    private String login_password = null;
    private Constants con = new Constants();
    String phone_InviteCode = null;
    /**
     * Starts at creation time, so a Back press within 1.5 seconds of opening this screen exits at
     * once.
     */
    private long exitTimeMillis = System.currentTimeMillis();
    String ss;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SysApplication.getInstance().addActivity(this);
        Constants con = this.con;
        spUtil = new SharePreferenceUtil(this,"");
        init();
    }

    public void init() {
        mCache = ACache.get(this);
        //从邀请码页面或得号码
        phone_InviteCode = spUtil.getUserPhone();
        btn_validation = (Button) findViewById(R.id.btn_validation);
        btn_validation.setOnClickListener(this);
        btn_invitecode = (Button) findViewById(R.id.btn_invitecode);
        btn_invitecode.setOnClickListener(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        text_forget = (TextView) findViewById(R.id.text_forget);
        text_forget.setOnClickListener(this);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_password = (EditText) findViewById(R.id.edit_password);
        if (Util.isNotNull(phone_InviteCode)){
            edit_phone.setText(phone_InviteCode);
        }
    }
    public void onClick(View v) {
        // Both fields are read and trimmed on every click, not only for the login button.
        login_phone = edit_phone.getText().toString().trim();
        login_password = edit_password.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login:
                if (Util.isNull(login_phone)) {
                    UIUtil.toast(this, "请输入11位手机号", false);
                } else if (CheckUtil.checkAccount(login_phone)){
                    UIUtil.toast(this, "请输入11位手机号", false);
                } else if (Util.isNull(login_password)) {
                    UIUtil.toast(this, "请输入密码", false);
                } else {
                    JSONObject json_login = new JSONObject();
                    try {
                        json_login.put("phone", login_phone);
                        // The password is passed through DataUtil.md5_32, so the digest is sent,
                        // not the typed text.
                        json_login.put("password", DataUtil.md5_32(login_password));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ss = json_login.toString();
                    // A new dialog for each click. It is shown only when the network check passes,
                    // and both response callbacks dismiss it.
                    final LoadingDialog dialog = new LoadingDialog(this);
                    if(Util.isNetworkAvailable(this)) {
                        dialog.show();
                        // The body is built in ss before this thread starts, so the thread posts
                        // the body from this click.
                        new Thread() {
                            @Override
                            public void run() {
                                getLogRequest(url.LoginUrl,ss,dialog);
                            }
                        }.start();
                    }
                }
                break;
            case R.id.text_forget:
                Intent intents = new Intent(this, ValidationActivity.class);
                intents.putExtra("modify",MODITY);
                startActivity(intents);
                break;
            case R.id.btn_invitecode:
                Intent inviteIntent = new Intent(this,InvitecodeActivity.class);
                startActivity(inviteIntent);
                break;
            case R.id.btn_validation:
                Intent intent = new Intent(this, ValidationActivity.class);
                intent.putExtra("modify",REGISTER);
                startActivity(intent);

                break;
            default:
                break;
        }
    }
    /**登录**/
    private void getLogRequest(String Url,String jsonobject, final LoadingDialog dialog){
        Responselistener Listener = new Responselistener() {
            @Override
            public void onResponse(Object res) {
                try {
                    // getInt and getString throw JSONException when a key is missing or has the
                    // wrong type. The catch below then skips all storage and navigation, but the
                    // dialog is still dismissed because the dismiss call sits after the try.
                    JSONObject jsonObject = new JSONObject(res.toString());
                    CreateauserBean temp = new CreateauserBean();
                    temp.setId(jsonObject.getInt("id"));
                    temp.setNickName(jsonObject.getString("nickName"));
                    temp.setStatus(jsonObject.getInt("status"));
                    temp.setPhone(jsonObject.getString("phone"));
                    temp.setPassword(jsonObject.getString("password"));
                    temp.setHeadImg(jsonObject.getString("headImg"));
                    temp.setGender(jsonObject.getInt("gender"));
                    temp.setBirthday(jsonObject.getString("birthday"));
                    temp.setHeight(jsonObject.getInt("height"));
                    temp.setIsSmoker(jsonObject.getString("isSmoker"));
                    temp.setBirthday(jsonObject.getString("birthday"));
                    // temp was just constructed, so this branch runs whenever every field parsed.
                    if (temp!=null) {
                        // The whole bean goes to ACache under "userInfo"; preferences receive
                        // phone, id and height as strings.
                        mCache.put("userInfo", temp);
                        spUtil.setUserPhone(temp.getPhone());
                        spUtil.setUserId(temp.getId()+"");
                        spUtil.setHeadImgUrl(temp.getHeadImg());
                        spUtil.setUserName(temp.getNickName());
                        spUtil.setHeight(temp.getHeight()+"");
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("isGuide",false);
                        startActivity(intent);
                        // Tag and alias are both set from the id string stored two lines above,
                        // each through its own JpushUtil instance.
                        new JpushUtil(LoginActivity.this).setTag(spUtil.getUserId());
                        new JpushUtil(LoginActivity.this).setAlias(spUtil.getUserId());
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                // Only a NetworkError is reported as a connection failure. Every other error,
                // including server rejections, shows the wrong phone or password toast.
                if (volleyError instanceof NetworkError){
                    UIUtil.toast(LoginActivity.this,"网络连接失败", false);
                }else {
                    UIUtil.toast(LoginActivity.this,"手机号或密码错误", false);
                }
            }
        };
        RequestQueue requestQueue = VolleyUtil.initialize(this);
        RequestUtil requestUtil = new RequestUtil();
        requestQueue.add(requestUtil.JSONRequestPost(this, Url, jsonobject, Listener));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the pause calls below for JPush and Umeng tracking.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: if the last press was 2000 ms ago, 2000 > 1500, so the time is reset and a
            // toast shows. Returning false without calling super means the default Back handling
            // is not started for that press.
            if (currentTimeMillis - exitTimeMillis > 1500) {// 距上次按键超过1.5秒只提示，否则退出应用
                exitTimeMillis = System.currentTimeMillis();
                UIUtil.toast(LoginActivity.this, "再按一退出必顾健康", 500);
                return false;
            } else {
                // A second press within 1500 ms calls SysApplication's exit and then falls through
                // to the default Back handling.
                SysApplication.getInstance().exit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
