/*
 * A full-screen popup showing the user's avatar, name and six menu items, each opening a chart
 * activity for that user. The constructor stores the user data and sizes the popup to the display
 * through init(). showMoreWindow then inflates a fresh layout, binds click handlers, plays a
 * slide-up animation on the item row and shows the popup. onClick sends item taps to chart
 * activities, avatar taps to the profile editor for a result, and the back button to dismiss.
 */
package com.valdenia.family.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.activity.BloodPressureChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.BloodSugarsChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.MoodChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.SleepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.StepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.WeightChartActivity;
import com.valdenia.family.activity.personinfo.main.KickBackAnimator;
import com.valdenia.family.activity.personinfo.user.ModifyPersonalActivity;
import com.valdenia.family.util.ImageUtil;

public class PoupWindow extends PopupWindow implements View.OnClickListener {
	private String TAG = PoupWindow.class.getSimpleName();
	/**
	 * Created on the constructing thread, so the delayed animation posted by showAnimation runs on
	 * that thread's looper.
	 */
	private Handler mHandler = new Handler();
	Activity mContext;
	String userId;
	boolean isOwner;
	boolean isLogin;
	private ImageView back;
	LinearLayout six_content;
	String userName;
	String headImgUrl;
	private RoundImageView headImg;
	private TextView tv_userName;
	/**
	 * Ids of the six menu items, matched by index to the slots of textViewPluses in
	 * showMoreWindow.
	 */
	private int[] resId={R.id.tvp_1,R.id.tvp_2,R.id.tvp_3,R.id.tvp_4,R.id.tvp_5,R.id.tvp_6};
	private int statusBarHeight;
	private TextViewPlus tvp_1;
	private TextViewPlus tvp_2;
	private TextViewPlus tvp_3;
	private TextViewPlus tvp_4;
	private TextViewPlus tvp_5;
	private TextViewPlus tvp_6;
	/**
	 * The initializer copies the tvp_ fields while they are still null, so every slot is null
	 * until showMoreWindow fills it.
	 */
	TextViewPlus[] textViewPluses={tvp_1,tvp_2,tvp_3,tvp_4,tvp_5,tvp_6};
	private int mWidth;
	private int mHeight;

	public PoupWindow(Activity activity,String userId,String userName,String headImgUrl,boolean isOwner,boolean isLogin){
		mContext = activity;
		this.userId = userId;
		this.isOwner = isOwner;
		this.isLogin = isLogin;
		this.userName = userName;
		this.headImgUrl = headImgUrl;
		init();
	}
	
	public void init(){
		Rect frame = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame gives the status bar height, later used as the y offset in
		// showAtLocation.
		statusBarHeight = frame.top;
		DisplayMetrics dm = new DisplayMetrics(); 
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		mWidth = dm.widthPixels; 
		mHeight = dm.heightPixels; 
		setWidth(mWidth);
		setHeight(mHeight);
	}
	public void showMoreWindow(View parent){
		// A new layout is inflated on each call, so headImg and the item views always refer to the
		// latest showing.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.poup_window, null);
		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		six_content = (LinearLayout) view.findViewById(R.id.six_content);
		headImg = (RoundImageView) view.findViewById(R.id.headImg);
		ImageUtil.getImageLoader(headImgUrl, headImg);
		tv_userName = (TextView) view.findViewById(R.id.tv_userName);
		tv_userName.setText(userName);
		setContentView(view);
		RelativeLayout main_center = (RelativeLayout) view.findViewById(R.id.center);
		BitmapDrawable bitmapDrawable = ImageUtil.getBitmap(mContext, R.drawable.poup_center_bg);
		main_center.setBackgroundDrawable(bitmapDrawable);
		headImg.setOnClickListener(this);
		for(int i = 0;i < resId.length;i ++){
			textViewPluses[i] = (TextViewPlus) view.findViewById(resId[i]);
			textViewPluses[i].setOnClickListener(this);
		}
		
		// Order 1 delays the row's animation by 50 ms.
		showAnimation(six_content, 1);
		setOutsideTouchable(true);
		setFocusable(true);
		showAtLocation(parent, Gravity.BOTTOM, 0, statusBarHeight);
	}
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (view.getId()) {
			case R.id.tvp_1:
				intent.setClass(mContext, BloodPressureChartActivity.class);
				break;
			case R.id.tvp_2:
				intent.setClass(mContext, WeightChartActivity.class);
				break;
			case R.id.tvp_3:
				intent.setClass(mContext, BloodSugarsChartActivity.class);
				break;
			case R.id.tvp_4:
				intent.setClass(mContext, StepChartActivity.class);
				break;
			case R.id.tvp_5:
				intent.setClass(mContext, SleepChartActivity.class);
				break;
			case R.id.tvp_6:
				intent.setClass(mContext, MoodChartActivity.class);
				break;
			case R.id.headImg:
				intent.setClass(mContext, ModifyPersonalActivity.class);
				break;
			case R.id.tv_userName:
				intent.setClass(mContext, ModifyPersonalActivity.class);
				break;
			case R.id.back:
				this.dismiss();
				break;
		}
		// Three outcomes: back only dismisses; a chart item passes isOwner and userId through
		// startActivity; the avatar or name passes every user field through startActivityForResult
		// with request code 200, so the host activity gets the result in onActivityResult.
		if(view.getId() != R.id.headImg && view.getId() != R.id.tv_userName){
			if(view.getId() != R.id.back){
				bundle.putBoolean("isOwner", isOwner);
				bundle.putString("userId", userId);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		}else{
			bundle.putBoolean("isLogin", isLogin);
			bundle.putBoolean("isOwner", isOwner);
			bundle.putString("userName", userName);
			bundle.putString("headImgUrl", headImgUrl);
			bundle.putString("userId", userId);
			intent.putExtras(bundle);
			mContext.startActivityForResult(intent, 200);
		}
	}
	/**
	 * 显示item动画
	 * @param view  item布局
	 * @param order 延迟顺序，每个单位延迟50毫秒
	 */
	private void showAnimation(final View view, final int order) {
		// Hidden first so the row does not appear in place before its delayed animation starts.
		view.setVisibility(View.INVISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				// 向上回弹的动画
				ValueAnimator fadeAnim = ObjectAnimator.ofFloat(view, "translationY", 600, 0);
				fadeAnim.setDuration(400);
				KickBackAnimator kickAnimator = new KickBackAnimator();
				kickAnimator.setDuration(180);
				fadeAnim.setEvaluator(kickAnimator);
				fadeAnim.start();
			}
		}, order * 50);
	}
	public void updateHeadImg(String headImgName) {
		// headImg exists only after showMoreWindow has run, so the reload is skipped while the
		// popup is not showing.
		if(this.isShowing()){
			ImageUtil.getImageLoader(headImgName, headImg);
		}
	}

}
