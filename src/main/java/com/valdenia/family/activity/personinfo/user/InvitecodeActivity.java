/*
 * Collects an invite code, sends it to the server as the JSON body {"verifyCode": code}, and
 * routes the user according to the reply. A click on the submit button trims the field and writes
 * the request body into the shared field parameter. It then starts a thread whose runnable reads
 * that field and queues a Volley POST through getInvitecodeRequest. The response listener opens
 * the password screen with the returned user id and phone, opens the registration screen with a
 * family id, or shows a toast. Resume and pause are forwarded to JPush and Umeng analytics.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入邀请码
 *
 */
public class InvitecodeActivity extends BaseActivity implements View.OnClickListener{
    Button btn_submit;
    /**
     * Refreshed from the edit text on every click, whichever view was clicked.
     */
    String code;//输入码
    TextView edit_backlogin;//返回登录
    EditText edit_code;//输入邀请码
    /**
     * Request body shared between onClick and the runnable; it is assigned before the thread
     * starts, so each request carries the body from the click that started it.
     */
    String parameter ;
    private RequestUrl url  =  new RequestUrl();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitecode);
        SysApplication.getInstance().addActivity(this);
        init();
    }

    public void init() {
        edit_code = (EditText) findViewById(R.id.edit_code);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        edit_backlogin = (TextView) findViewById(R.id.edit_backlogin);
        btn_submit.setOnClickListener(this);
        edit_backlogin.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Trimmed before the emptiness check, so an input of "  ab12 " is sent as "ab12".
        code = edit_code.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_submit:
                if (Util.isNull(code)) {
                    UIUtil.toast(this, "请输入正确的邀请码", false);
                } else {
                    JSONObject json_code = new JSONObject();
                    try {
                        // JSONObject.put only throws for a null key or a non-finite number, and
                        // neither can occur here, so the body is always built.
                        json_code.put("verifyCode", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    parameter = json_code.toString().trim();
                    // When this check fails, no request is sent from this method.
                    if(Util.isNetworkAvailable(this)){
                        Thread thread = new Thread(runnable);
                        thread.start();
                    }
                }
                break;
            case R.id.edit_backlogin:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * A single shared instance; each submit click starts a new thread running it, and it reads
     * url.InvitecodeUrl and parameter at run time.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getInvitecodeRequest(url.InvitecodeUrl,parameter);
        }
    };


    /**
     * 验证邀请码
     */
    private void getInvitecodeRequest(String Url,String json_codes){
        Responselistener Listener = new Responselistener() {
            @Override
            public void onResponse(Object res) {
                // An empty reply leaves the screen unchanged and shows nothing.
                if (!Util.isNull(res.toString())){
                    Map<String, Object> jsonMap = DataUtil.jsonToObject(res.toString());
                    // The reply must carry a numeric top-level status and a nested result object,
                    // which is parsed into a map.
                    int status = Integer.parseInt(jsonMap.get("status").toString());
                    Map<String, Object> jsonresult = DataUtil.jsonToObject(jsonMap.get("result").toString(), Map.class);
                    // For status 200 the result's own status decides: 1 opens the password screen,
                    // 2 shows the invalid-code toast, and any other value does nothing.
                    if (status==200){
                        int user_Id = Integer.parseInt(jsonresult.get("userId").toString());
                        int userStatus =  Integer.parseInt(jsonresult.get("status").toString());
                        if (Util.isNotNull(userStatus)){
                            if (userStatus == 1){//后台code验证通过
                                UIUtil.toast(InvitecodeActivity.this,"验证成功，请设置密码" ,true);
                                // Concatenating with "" turns an absent phone into the text
                                // "null".
                                String   phone = jsonresult.get("phone")+"";
                                Intent intent = new Intent(InvitecodeActivity.this,InvitecodePasswordActivity.class);
                                intent.putExtra("userId",user_Id);
                                intent.putExtra("phone",phone);
                                startActivity(intent);
                            }else if (userStatus == 2){//后台code验证失败
                                UIUtil.toast(InvitecodeActivity.this,"无效的邀请码，请重新输入" ,false);
                            }
                        }
                    }else {
                        // For any other top-level status with a non-null result, the user goes to
                        // ValidationActivity with the result's "id" as familyId and modify set to
                        // 2, which is the value LoginActivity keeps as INVITE.
                        if(!Util.isNull(res.toString())){
                            if (Util.isNotNull(jsonresult)){
                                UIUtil.toast(InvitecodeActivity.this, "验证成功，请注册", true);
                                Intent   intent = new Intent(InvitecodeActivity.this,ValidationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("familyId", jsonresult.get("id") + "");
                                bundle.putInt("modify", 2);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley error, including a lost connection, shows the same "enter a correct
                // invite code" toast.
                UIUtil.toast(InvitecodeActivity.this,"请输入正确的邀请码" ,false);
            }
        };
        RequestQueue requestQueue = VolleyUtil.initialize(this);
        RequestUtil requestUtil = new RequestUtil();
        requestQueue.add(requestUtil.JSONRequestPost(this, Url, json_codes, Listener));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the pause calls below, so JPush and Umeng see matching resume and pause
        // events.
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
