/*
 * Collects free-text feedback and sends it, together with the stored user id, as a JSON POST. A
 * text watcher keeps the finish button enabled only while the trimmed text is non-empty, so the
 * click handler can send the text without checking it. After a successful POST, a toast is shown
 * and the handler closes the screen a moment later. onResume and onPause forward lifecycle events
 * to the analytics and push SDKs.
 */
package com.valdenia.family.activity.personinfo.my;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
 * 我的界面的设置界面下的意见反馈界面
 */
public class OpinionActivity extends BaseActivity implements OnClickListener {
	/*
	 * 返回按钮
	 */
	ImageView my_opinion_back;
	/*
	 * 完成按钮
	 */
	TextView my_opinion_finish;
	/*
	 * 编辑框
	 */
	EditText et_opinion_info;
	/*
	 * 存储的工具类
	 */
	SharePreferenceUtil spUtil;
	/**
	 * This handler is created with the activity and is used only to delay the finish call after a
	 * successful submission.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_opinion);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		spUtil = new SharePreferenceUtil(this, "");
		my_opinion_back = (ImageView) findViewById(R.id.my_opinion_back);
		et_opinion_info = (EditText) findViewById(R.id.et_opinion_info);
		my_opinion_finish = (TextView) findViewById(R.id.my_opinion_finish);

		my_opinion_finish.setOnClickListener(this);
		my_opinion_back.setOnClickListener(this);
		// The watcher is attached before the button is disabled, and it is the only thing that
		// enables the button again.
		et_opinion_info.addTextChangedListener(watcher);

		// The button stays disabled until the user types a non-blank character.
		my_opinion_finish.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 将编辑框的内容提交
		case R.id.my_opinion_finish:
			// 获取编辑框内容
			final String context = et_opinion_info.getText().toString().trim();
			// 设备是否联网
			if (Util.isNetworkAvailable(this)) {
				// A user who is not logged in still gets to send feedback, with an empty string as
				// the userId.
				String userId = "";
				if (Util.isNotNull(spUtil.getUserId())) {
					userId = spUtil.getUserId();
				}
				// When offline the click is ignored without any message.
				postFeedBack(new RequestUrl().feedBackUrl, userId, context);
			}
			break;
		case R.id.my_opinion_back:
			finish();
			break;
		}
	}

	private void postFeedBack(String url, String userId, String context) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("context", context);
		JSONObject jsonObject = new JSONObject(map);
		Responselistener listener = new Responselistener() {

			@Override
			public void onResponse(Object response) {
				UIUtil.toast(OpinionActivity.this, "提交成功，我们将及时处理您的宝贵意见", true);
				// The screen closes 1500 ms after success, while the long toast is still showing.
				// It closes only on success; on failure the user can edit the text and retry.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1500);
				

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure keeps the screen and the typed text, so the user can submit again.
				UIUtil.toast(OpinionActivity.this, "意见提交失败", false);
			}
		};
		RequestQueue queue = VolleyUtil.initialize(this);
		queue.add(new RequestUtil().JSONRequestPost(this, url,
				jsonObject.toString(), listener));
	}

	// 对编辑框进行监听，如果内容为空，“完成”按钮不可点击，内容不为空则可点击
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The field is read again and trimmed, so text made only of spaces or line breaks
			// keeps the button disabled.
			String et_opinion = et_opinion_info.getText().toString().trim();
			if (Util.isNull(et_opinion)) {
				my_opinion_finish.setEnabled(false);
			} else {
				my_opinion_finish.setEnabled(true);
			}

		}
	};
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume( this);
		JPushInterface.onResume(this);
	};
	
	@Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause( this );
    }
}
