/*
 * Lets a signed-in user change their password: the account field shows the stored phone, and the
 * confirm button validates both inputs in the click handler. It then hands the stored user id and
 * both passwords to putPassword on a new thread. putPassword sends the passwords as MD5 hashes in
 * a JSON PUT through the shared Volley queue, and its listener closes the screen on success or
 * shows a toast on failure. onResume and onPause forward lifecycle events to the push and
 * analytics SDKs.
 */
package com.valdenia.family.activity.personinfo.my;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的界面的设置界面下的设置密码界面
 */
public class EditPasswordActivity extends BaseActivity implements
		OnClickListener {
	/*
	 * 返回按钮
	 */
	ImageView set_password_back;
	/*
	 * 帐号
	 */
	TextView iv_set_password_account;
	/*
	 * 原密码
	 */
	EditText iv_set_password_old;
	/*
	 * 新密码
	 */
	EditText iv_set_password_new;
	/*
	 * 确定按钮
	 */
	TextView tv_set_password_ok;

	SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		SysApplication.getInstance().addActivity(this);
		initView();

	}

	/**
	 * 初始化
	 */
	private void initView() {
		// The preference store holds the phone shown as the account and the user id later sent
		// with the request.
		spUtil = new SharePreferenceUtil(this, "");
		set_password_back = (ImageView) findViewById(R.id.set_password_back);
		iv_set_password_account = (TextView) findViewById(R.id.iv_set_password_account);
		iv_set_password_old = (EditText) findViewById(R.id.iv_set_password_old);
		iv_set_password_new = (EditText) findViewById(R.id.iv_set_password_new);
		tv_set_password_ok = (TextView) findViewById(R.id.tv_set_password_ok);

		iv_set_password_account.setText(spUtil.getUserPhone());
		tv_set_password_ok.setOnClickListener(this);
		set_password_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确定按钮
		case R.id.tv_set_password_ok:

			// Both inputs are trimmed, so surrounding spaces are neither checked nor sent.
			final String oldPass = iv_set_password_old.getText().toString()
					.trim();
			final String newPass = iv_set_password_new.getText().toString()
					.trim();

			// 判断弹出提示框
			if (Util.isNull(oldPass)) {
				UIUtil.toast(this, "您还未输入原密码", false);
				return;
			}
			if (Util.isNull(newPass)) {
				UIUtil.toast(this, "您还未输入新密码", false);
				return;
			}

			// The comparison runs on trimmed text, so old "abc" and new " abc" count as identical
			// and are rejected.
			if (oldPass.equals(newPass)) {
				UIUtil.toast(this, "新密码与原密码一致", false);
				return;
			}

			if (DataUtil.isContainsChinese(newPass)) {
				UIUtil.toast(this, "密码不能含有中文", false);
				return;
			}

			// With no network the click does nothing: no toast is shown and no request is made.
			if (Util.isNetworkAvailable(this)) {
				// The thread only builds the request and adds it to the Volley queue, and Volley
				// delivers the listener callbacks on the main thread.
				new Thread() {
					@Override
					public void run() {
						super.run();
						putPassword(new RequestUrl().editPasswordUrl,
								spUtil.getUserId(), newPass, oldPass);
					}
				}.start();
			}

			break;
		case R.id.set_password_back:
			finish();
			break;
		}
	}

	private void putPassword(String url, String userId, String newPass,
			String oldPass) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// Only the 32-character MD5 hashes of the passwords are sent, never the plain text.
		map.put("newPassword", DataUtil.md5_32(newPass));
		map.put("oldPassword", DataUtil.md5_32(oldPass));

		JSONObject jsonObject = new JSONObject(map);
		Responselistener listener = new Responselistener() {

			@Override
			public void onResponse(Object response) {
				// On success the screen closes right after the toast, which returns the user to
				// the previous screen.
				UIUtil.toast(EditPasswordActivity.this, "修改密码成功", false);
				finish();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only an HTTP 400 answer is read as a wrong old password; any other status, or an
				// error with no HTTP response at all, gets the generic failure toast.
				if (error.networkResponse != null
						&& error.networkResponse.statusCode == 400) {
					UIUtil.toast(EditPasswordActivity.this, "原密码输入错误",
							false);
				} else
					UIUtil.toast(EditPasswordActivity.this, "修改密码失败", false);
			}
		};
		// The request joins the shared queue that VolleyUtil provides for this context.
		RequestQueue mQueue = VolleyUtil.initialize(this);
		mQueue.add(new RequestUtil().JSONRequestPut(this,
				url, jsonObject.toString(), listener));
	}
	
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume( this);
	};
	
	@Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause( this );
    }
}
