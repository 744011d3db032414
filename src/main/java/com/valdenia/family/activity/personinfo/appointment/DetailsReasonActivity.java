/*
 * Lets the user edit the visit reason as free text and returns it to the caller. init fills the
 * field from the details_reasons extra. saveData returns the trimmed text under the same key with
 * result code 3, which DetailsActivity handles, and closes the screen.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.valdenia.family.R;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 就诊缘由
 */
public class DetailsReasonActivity extends Activity implements View.OnClickListener {
    private ImageView img_return;// 退出
    private EditText edit_why;//就诊原因
    private String reasons="";//传过来的就诊原因

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_details_reason);
        SysApplication.getInstance().addActivity(this);
        init();
    }

    /**
     * 初始化布局
     */
    public void init() {
        // A null or empty extra leaves reasons as "", so the field starts blank.
        if(Util.isNotNull(getIntent().getExtras().getString("details_reasons"))){
            reasons=getIntent().getExtras().getString("details_reasons");
        }
        edit_why = (EditText) findViewById(R.id.et_details_reason);
        // 退出
        img_return = (ImageView) findViewById(R.id.iv_details_reason_back);
        img_return.setOnClickListener(this);

        edit_why.setText(reasons);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_details_reason_back:
                saveData();
                break;
            case R.id.btn_fillinmsg_save:
                saveData();
                break;

            default:
                break;
        }
    }

    /**
     * 保存数据
     */
    public void saveData(){
        // Trimmed so that a reason made only of spaces comes back empty and the caller shows its
        // prompt instead.
        reasons=edit_why.getText().toString().trim();
        Intent intent=new Intent();
        intent.putExtra("details_reasons", reasons);
        // Code 3 is the value DetailsActivity.onActivityResult checks for this screen.
        setResult(3, intent);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveData();
        }
        // Consumes every key. Back returns the text through saveData instead of cancelling.
        return true;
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
