/*
 * Lets the user edit a nickname and hands it back to the calling activity. onCreate takes the
 * current name from the "person_username" extra and keeps a copy in beforeName. The text watcher
 * enables the save button only while the trimmed text is non-empty. Saving an unchanged name just
 * finishes. A changed name is returned with result code 3 under the same key.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置用户名
 */
public class PersonNameActivity extends BaseActivity implements View.OnClickListener{
	EditText edit_name;
	//返回
	ImageView btn_return;
	/**
	 * 保存
	 */
	TextView iv_save;
	String name="";
	/**
	 * This is the name on entry. Save compares against it to decide whether a result is sent at
	 * all.
	 */
	String beforeName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_set_name);
		SysApplication.getInstance().addActivity(this);
		// The extras bundle must be present. When the name extra fails Util.isNotNull, both name
		// and beforeName stay empty strings.
		Bundle bundle = getIntent().getExtras();
		if(Util.isNotNull(bundle.getString("person_username"))){
			name=bundle.getString("person_username");
			beforeName=name;
		}
		init();
	}

	public void init() {
		edit_name=(EditText)this.findViewById(R.id.edit_name);
		btn_return = (ImageView) this.findViewById(R.id.iv_back);
		btn_return.setOnClickListener(this);
		iv_save=(TextView)this.findViewById(R.id.tv_right);
		iv_save.setOnClickListener(this);
		// The watcher is attached before setText, so a pre-filled name runs afterTextChanged and
		// enables save. With no name, the button keeps its layout state until the first edit.
		edit_name.addTextChangedListener(watcherLogin);
		if(Util.isNotNull(name)){
			edit_name.setText(name);
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_right://保存
			 // Trimming means " Tom " is returned as "Tom", and a field of only spaces counts as
			 // empty.
			 name= edit_name.getText().toString().trim();
			if(Util.isNull(name)){
				UIUtil.toast(this, "请输入昵称", false);
			}else{
				// Entering "Tom" when beforeName was "Tom" finishes with no result set, so the
				// caller sees no change.
				if(beforeName.equals(name)){
					finish();
				}else{
					Intent intents = new Intent();
					intents.putExtra("person_username",name );//返回用户名
					setResult(3,intents);
					finish();
				}
				
			}
			
			break;
		default:
			break;
		}	
	}
	/*
	 * 文本框输入验证
	 */
	private TextWatcher watcherLogin = new TextWatcher(){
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
			//验证输入框是否为空
			String loginName=edit_name.getText().toString().trim();
			if (Util.isNull(loginName)) {
				iv_save.setEnabled(false);
				iv_save.setTextColor(getResources().getColor(R.color.color_gery));
			} else {
				iv_save.setEnabled(true);
				iv_save.setTextColor(getResources().getColor(R.color.color_public_text_color));
			}
		}
	};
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
