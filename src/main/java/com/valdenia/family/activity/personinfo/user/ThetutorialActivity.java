/*
 * Shows a four-page swipeable intro that ends from its last page. onCreate builds one
 * guide_pager_view per drawable in resId. It hands the prebuilt list to GuidePageAdapter, which
 * adds and removes those same views rather than inflating new ones. Tapping the fourth page clears
 * the first-login flag, opens HomePageActivity and finishes.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ThetutorialActivity extends BaseActivity {
	private SharePreferenceUtil spUtil;
	private ViewPager viewPager;
	private ViewGroup viewPics;
	private ArrayList<View> pageViews;
	/**
	 * These are the page backgrounds in order. The array needs at least four entries, or the loop
	 * in onCreate indexes past its end.
	 */
	private int[] resId = {R.drawable.first_bg,R.drawable.second_bg,R.drawable.three_bg,R.drawable.four_bg};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// 取xml 里面设置的布局页面
		viewPics = (ViewGroup) inflater.inflate(R.layout.thetutorial,null);
		SysApplication.getInstance().addActivity(this);
		pageViews = new ArrayList<View>();
		// The bound is a fixed 4 rather than resId.length, and index 3 is the last page.
		for (int i = 0; i < 4; i++) {
			ViewGroup view = (ViewGroup) inflater.inflate(
					R.layout.guide_pager_view, null);
			RelativeLayout rl_img = (RelativeLayout) view
					.findViewById(R.id.rl_img);
			rl_img.setBackgroundDrawable(getResources().getDrawable(resId[i]));
			//第四张图片手动关闭
			if(i==3){
				// Only the last page gets a click listener, so earlier pages can only be swiped.
				rl_img.setOnClickListener(Button_OnClickListener);
			}
			pageViews.add(view);
		}
		// The pager is found in viewPics before setContentView. This works because that same
		// inflated root becomes the content view.
		viewPager = (ViewPager) viewPics.findViewById(R.id.thetutorial);
		spUtil = new SharePreferenceUtil(ThetutorialActivity.this,
				"");

		// 加载设置页面填充ViewPager
		setContentView(viewPics);
		// 设置 Adapter
		viewPager.setAdapter(new GuidePageAdapter());
		// 设置ViewPager 改变监听
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private View.OnClickListener Button_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The first-login flag is cleared before leaving.
			spUtil.setIsFristLogin(false);
			Intent mIntent = new Intent();
			mIntent.setClass(ThetutorialActivity.this, HomePageActivity.class);
			ThetutorialActivity.this.startActivity(mIntent);
			ThetutorialActivity.this.finish();
		}
	};

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		/**
		 * Adds the prebuilt view for the position to the pager and returns it. destroyItem removes
		 * that same view again when the page leaves.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));

			return pageViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returns null, so the adapter saves no state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {

		}
	}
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
