/*
 * Lets a user whose invite code was accepted choose a password. onCreate reads the userId and
 * phone extras sent by the invite screen, shows the phone, and wires the back, submit and terms
 * views. Submitting checks the password locally and writes {"id": userId, "password": digest} into
 * the shared field parameter. It then starts a thread whose runnable posts that body through
 * Volley to url.DummyuserUrl. On success the phone is stored in preferences, so the login screen
 * can fill it in, and the login screen opens. Failures show a toast.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.CommonDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 *
 */
public class InvitecodePasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the trimmed password from the most recent click.
     */
    String Inpassword;
    String Inphone;
    Button btn_Incomplete;
    int user_Id ;
    EditText edit_Inpassword;
    TextView tv_Inphone;
    LinearLayout llv_law_password;
    String parameter ;
    private TextView back_login;
    private SharePreferenceUtil spUtil;
    private RequestUrl url  =  new RequestUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitecode_password);
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().getmList();
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 and getString returns null when the key is absent.
        user_Id = extras.getInt("userId");
        Inphone = extras.getString("phone");
        init();
    }

    public void init(){
        spUtil = new SharePreferenceUtil(this,"");
        tv_Inphone = (TextView)findViewById(R.id.tv_Inphone);
        tv_Inphone.setText(Inphone);
        back_login = (TextView)findViewById(R.id.back_login);
        back_login.setOnClickListener(this);
        edit_Inpassword = (EditText)findViewById(R.id.edit_Inpassword);
        btn_Incomplete = (Button)findViewById(R.id.btn_Incomplete);
        btn_Incomplete.setOnClickListener(this);
        llv_law_password = (LinearLayout)findViewById(R.id.llv_law_password);
        llv_law_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed before validation, so leading and trailing spaces never count toward the length.
        Inpassword = edit_Inpassword.getText().toString().trim();
        switch (v.getId()){

            case R.id.back_login:
                // The left button opens the login screen. The right button only closes the dialog.
                final CommonDialog dialog = new CommonDialog(this, "提示", getResources().getString(R.string.login_tip), "确定", "取消");
                dialog.setLeftClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intents = new Intent(InvitecodePasswordActivity.this, LoginActivity.class);
                        startActivity(intents);
                    }
                });
                dialog.setRightClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;
            case R.id.btn_Incomplete:
                // The checks run in order and all share one toast: empty, then a trimmed length
                // outside 6 to 20, then Chinese characters or any ASCII or full-width space. For
                // example, "abc12" fails on length (5) and "abc 12345" fails on the inner space.
                if (Util.isNull(Inpassword)){
                    UIUtil.toast(this,"请输入密码。密码可以是6-20位的数字、字母、特殊字符的任意组合",false);
                }else if(Inpassword.length()<6 || Inpassword.length()>20 ){
                    UIUtil.toast(this,"请输入密码。密码可以是6-20位的数字、字母、特殊字符的任意组合",false);
                }else if (DataUtil.isContainsChinese(Inpassword) || Inpassword.indexOf( " ")>-1 || Inpassword.indexOf( "　")>-1) {
                    UIUtil.toast(this, "请输入密码。密码可以是6-20位的数字、字母、特殊字符的任意组合", false);
                }else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",user_Id);
                        // Only the result of DataUtil.md5_32 goes into the body, not the typed
                        // text.
                        jsonObject.put("password", DataUtil.md5_32(Inpassword));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    parameter = jsonObject.toString().trim();
                    // Without a network nothing is sent, and the entered password stays in the
                    // field.
                    if(Util.isNetworkAvailable(this)) {
                        Thread thread = new Thread(runnable);
                        thread.start();
                    }
                }
                break;
            case R.id.llv_law_password:
                Intent intent = new Intent(this,LawActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Reads url.DummyuserUrl and parameter when the thread runs, after onClick has assigned the
     * body.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getPasswordsetRequest(url.DummyuserUrl,parameter);
        }
    };
    /**设置密码**/
    private void getPasswordsetRequest(String Url,String jsonobject){
        Responselistener Listener = new Responselistener() {
            @Override
            public void onResponse(Object res) {
                // Any successful reply counts as success; the body is not inspected.
                UIUtil.toast(InvitecodePasswordActivity.this,"密码设置成功",true);
                Intent intent = new Intent(InvitecodePasswordActivity.this,LoginActivity.class);
                // LoginActivity.init reads this value back through getUserPhone to fill in its
                // phone field.
                spUtil.setUserPhone(Inphone);
                startActivity(intent);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // With a server reply, only status 400 shows the failure toast and other codes
                // show nothing. With no reply at all, the failure toast is always shown.
                if(volleyError.networkResponse != null){
                    if(volleyError.networkResponse.statusCode== 400){
                        UIUtil.toast(InvitecodePasswordActivity.this, "密码设置失败", false);
                    }
                }else{
                    UIUtil.toast(InvitecodePasswordActivity.this, "密码设置失败", false);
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
}
