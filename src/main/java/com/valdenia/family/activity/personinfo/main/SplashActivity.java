/*
 * Shows the welcome screen, then opens the tutorial on first launch and the home page otherwise.
 * With a network it fetches version info through Volley. The reply handler pads the wait to three
 * seconds, stores the raw reply, and clears stored preference data when the server's version
 * differs from the installed versionName; a request error moves on at once. Without a network, a
 * delayed message to the handler moves on after three seconds, and both paths end in goForward.
 */
package com.valdenia.family.activity.personinfo.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Window;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.user.ThetutorialActivity;
import com.valdenia.family.bean.VersionInfo;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

public class SplashActivity extends BaseActivity{
	
	 /**
	  * Any message leads to goForward, whatever its what value; only the offline path posts one.
	  */
	 Handler handler =new Handler(){
		 public void handleMessage(Message msg) {
			 goForward(); 
		 };
	 };

	LinearLayout rl_splash_root;

	SharePreferenceUtil sp;

	SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * 1000*60*60*24*7 is 604,800,000 ms, seven days, which still fits in an int before widening to
	 * long.
	 */
	private static  long intervalMillis = 1000*60*60*24*7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		SysApplication.getInstance().addActivity(this);
		rl_splash_root = (LinearLayout) findViewById(R.id.rl_splash_root);
		sp = new SharePreferenceUtil(this, "");
		if (Util.NetworkAvailable(this)) {
			checkVersionTask();
		} else {
			handler.sendEmptyMessageDelayed(0, 3000);
		}

	}

	private void checkVersionTask() {
		RequestQueue requestQueue = VolleyUtil.initialize(this);
		// Taken before the request is queued so the reply handler can measure how long the splash
		// has already been visible.
		final long before = System.currentTimeMillis();
		ErrorHandler errorHandler = new ErrorHandler() {

			@Override
			public void handler(VolleyError error) {
				// A failed request skips both the minimum wait and the version comparison.
				goForward();
			}
		};
		ResponseHandler responseHandler = new ResponseHandler() {
			@Override
			public void handler(Object respBean) {
				long after = System.currentTimeMillis();
				// keep the splash screen up for at least three seconds
				if ((after - before) < 3000) {
					// Example: a reply after 1,200 ms sleeps 1,800 ms more, while a reply after
					// 3,500 ms does not sleep at all.
					SystemClock.sleep(3 * 1000 - (after - before));
				}
				// The raw reply is stored once it parses, also when it parses to null; a reply that
				// is not JSON is not stored, since every reader of it parses it again.
				Gson gson = new Gson();
				VersionInfo versionInfo = null;
				try {
					versionInfo = gson.fromJson(respBean.toString(),
							VersionInfo.class);
					sp.setVersionInfo(respBean.toString());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (versionInfo != null) {
					// A null versionNum also counts as different, because equals(null) is false.
					if (!getVersion().equals(versionInfo.getVersionNum())) {
						sp.clearALlData();
						SharePreferenceUtil.clearOtherSpUtil(SplashActivity.this);
					}
				}
				goForward();
			}
			
		};
		RequestUtil requestUtil = new RequestUtil();
		StringRequest sr = requestUtil.StringRequestGET(
				RequestUrl.VersionUpdateUrl, this, responseHandler,errorHandler);
		requestQueue.add(sr);

	}

	/**
	 * Reads versionName of this package; if the lookup throws, the empty default is returned.
	 */
	private String getVersion() {
		PackageManager pm = getPackageManager();
		PackageInfo
				packInfo =null;
		String version = "";
		try {
			packInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void goForward() {
		// The flag is reset right after the tutorial starts, so later launches go to the home
		// page.
		if (sp.getIsFristLogin()) {
			Intent intent = new Intent(this, ThetutorialActivity.class);
			startActivity(intent);
			sp.setIsFristLogin(false);
		} else {
			Intent intent = new Intent(this, HomePageActivity.class);
			startActivity(intent);
		}
		// Finishing removes the splash from the back stack, so pressing back on the next screen
		// does not return here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Push and analytics sessions are paired with the matching calls in onPause.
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
