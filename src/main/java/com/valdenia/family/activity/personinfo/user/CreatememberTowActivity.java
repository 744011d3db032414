/*
 * Offers two choices after a member is created: returning to MainActivity, or going on to
 * CreatememberThreeActivity to let the member log in. onCreate reads the member id from the
 * extras, and the allow-login button forwards it along with launch mode 2.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.jpush.SysApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助成员登陆
 */
public class CreatememberTowActivity extends BaseActivity implements OnClickListener {

    /**允许登陆和完成*/
    Button btn_allowlogin, btn_complete;
    /**成员的Id*/
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createmember_tow);
        SysApplication.getInstance().addActivity(this);
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when id is missing from the extras.
        id = bundle.getInt("id");
        init();
    }
    /**初始化控件*/
    public void init(){
        //允许登陆
        btn_allowlogin=(Button)findViewById(R.id.btn_allowlogin);
        btn_allowlogin.setOnClickListener(this);
        //完成
        btn_complete=(Button)findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.btn_complete:
                Intent mainIntent = new Intent(CreatememberTowActivity.this, MainActivity.class);
                // MainActivity receives isGuide set to false, as on the other paths that finish
                // member creation.
                mainIntent.putExtra("isGuide",false);
                startActivity(mainIntent);
                break;
            case R.id.btn_allowlogin:
                Intent intent = new Intent(this, CreatememberThreeActivity.class);
                Bundle b = new Bundle();
                b.putInt("id", id);
                // The later putInt with the same key replaces this boolean, so
                // CreatememberThreeActivity reads isJoinByfamily as 2 and takes the login request
                // path with this id. Without the int, its getInt would fall back to 1 and take the
                // SMS invitation path.
                b.putBoolean("isJoinByfamily",false);
                b.putInt("isJoinByfamily", 2);
                intent.putExtras(b);
                startActivity(intent);
                break;
            default:
                break;

        }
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
