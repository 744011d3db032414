/*
 * Builds and shows a full-screen popup menu over MainActivity for creating, joining, sharing,
 * inviting to, deleting or leaving a family. The constructor stores the user and family values and
 * calls init, which sizes the window and then fills the menu entries. Which entries show depends
 * on whether familyId is set and on isOwner. showMoreWindow displays the popup and slides its
 * button area up. onClick either pushes a fragment, starts an activity, or confirms and runs a
 * presenter request on a new thread; the presenter reports back through the Family callbacks,
 * which show a toast and refresh the main view pager.
 */
package com.valdenia.family.activity.personinfo.main.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.KickBackAnimator;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.activity.personinfo.user.CreatememberActivity;
import com.valdenia.family.controller.FamilyContrlloer;
import com.valdenia.family.presenter.MainAddPresenter;
import com.valdenia.family.presenter.MainAddPresenter.Family;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.TextViewPlus;

public class MainAddPopWindow extends PopupWindow implements OnClickListener,Family{

	MainActivity mContext;
	/**
	 * Top of the visible display frame, read in init and used as the vertical offset in
	 * showAtLocation.
	 */
	private int statusBarHeight;
	LinearLayout layout;
	private LinearLayout addBtncontent;
	private int mWidth,mHeight;
	private Handler mHandler = new Handler();

	private FamilyContrlloer contrlloer;
	
	private MainAddPresenter presenter;
	private String userId;
	private String userName;
	private String familyId;
	private String headImageUrl;
	/**是否是族长 */
	Boolean isOwner;
	

	TextViewPlus add1;
	TextViewPlus add2;
	
	TextViewPlus add4;
	TextViewPlus add5;
	TextViewPlus add6;
	
	Boolean isGuide;

	
	/**
	 * The add fields are still null when this array is built, so its slots only become usable
	 * after getMoreWindowData fills them from the layout.
	 */
	TextViewPlus[] textViewPluses = {add1,add2,add4,add5,add6};
	/**
	 * iconName, Ids and iconRes are parallel arrays indexed like textViewPluses: 0 create, 1 join,
	 * 2 invite (add4), 3 share (add5), 4 delete (add6).
	 */
	private int[] iconName = {R.string.create_family,R.string.join_family,R.string.menu_create_family
			,R.string.menu_share_family,R.string.delete_family};
	private int[] Ids = {R.id.add1,R.id.add2,R.id.add4,R.id.add5,R.id.add6};
	private int[] iconRes = {R.drawable.add_menu_create,R.drawable.qrcodescan,R.drawable.menu_create_family
			,R.drawable.menu_share_family,R.drawable.delete_joined};


	public MainAddPopWindow(MainActivity context,Boolean isOwner,String userId,String userName,String familyId,boolean isGuide,String headImageUrl) {
		super();
		this.isOwner  = isOwner;
		this.mContext = context;
		this.userId = userId;
		this.userName = userName;
		this.familyId = familyId;
		this.headImageUrl = headImageUrl;
		this.isGuide = isGuide;
		init();
	}

	/**
	 * Must run before showMoreWindow, because it creates the content view, the presenter and the
	 * menu entries that later steps use.
	 */
	public void init() {
		Rect frame = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame's top edge equals the status bar height when the window is drawn below
		// it.
		statusBarHeight = frame.top;
		
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;

		// The popup takes the whole display size, so its background covers the screen behind the
		// menu.
		setWidth(mWidth);
		setHeight(mHeight);
		contrlloer = new FamilyContrlloer(mContext);
		
		presenter = new MainAddPresenter(mContext);
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.more_list,	null);
		setContentView(layout);
		
		LinearLayout main_add = (LinearLayout) layout.findViewById(R.id.main_add);
		BitmapDrawable bitmapDrawable = ImageUtil.getBitmap(mContext, R.drawable.add_bg);
		main_add.setBackgroundDrawable(bitmapDrawable);
		getMoreWindowData(isOwner);
	}

	/**
	 * With no familyId, only create (0) and join (1) get text and a listener, and exit_family
	 * stays invisible. With a family, an owner sees invite, share and delete but not exit_family.
	 * For a non-owner, invite and delete are hidden and middle_add and exit_family are shown. The
	 * isOwner value is unboxed here, so it must not be null once a familyId is present.
	 */
	public void getMoreWindowData(Boolean isOwner) {
		
		// Fills the array by index from Ids; this loop must come first because the next loop
		// dereferences every slot.
		for(int i=0;i<textViewPluses.length;i++){
			textViewPluses[i] = (TextViewPlus)layout.findViewById(Ids[i]);
		}
		
		for(int i=0;i<textViewPluses.length;i++){
			if (Util.isNull(familyId)) {
		        if(i==0 || i==1){
					textViewPluses[i].setOnClickListener(this);
					textViewPluses[i].setText(layout.getResources().getText(iconName[i]));
		        }else{
		        	textViewPluses[i].setVisibility(View.GONE);
		        	textViewPluses[i].setVisibilitys();
		        }
		        TextViewPlus exit_family = (TextViewPlus) layout.findViewById(R.id.exit_family);
				exit_family.setVisibility(View.INVISIBLE);
				exit_family.setVisibilitys();
			}else{
				if (i==2) {
					if(isOwner){//是族长 展示
						textViewPluses[i].setVisibility(View.VISIBLE);
						textViewPluses[i].setText(layout.getResources().getText(iconName[i]));	
						TextViewPlus exit_family = (TextViewPlus) layout.findViewById(R.id.exit_family);
						exit_family.setVisibility(View.GONE);
						exit_family.setVisibilitys();
					}else{//非族长不显示
						textViewPluses[i].setVisibility(View.GONE);
						textViewPluses[i].setVisibilitys();
						// Delete (index 4) is hidden here, at index 2, so a non-owner never sees
						// it, even though the loop still reaches index 4 later.
						textViewPluses[4].setVisibility(View.GONE);
						textViewPluses[4].setVisibilitys();
						TextViewPlus exit_family1 = (TextViewPlus) layout.findViewById(R.id.middle_add);
						exit_family1.setVisibility(View.VISIBLE);
						TextViewPlus exit_family = (TextViewPlus) layout.findViewById(R.id.exit_family);
						exit_family.setText(layout.getResources().getText(R.string.exit_family));
						exit_family.setVisibility(View.VISIBLE);
						exit_family.setOnClickListener(this);
					}
				}else if(i!=4 || isOwner){
					textViewPluses[i].setText(layout.getResources().getText(iconName[i]));
				}
				// Every entry gets the listener, even hidden ones; hidden views receive no taps.
				textViewPluses[i].setOnClickListener(this);
			}	
		}
	}
	


	public void showMoreWindow(View parent) {
		
		addBtncontent = (LinearLayout) layout.findViewById(R.id.add_btncontent);
		ImageView close = (ImageView) layout.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Step 1 gives a 50 ms delay before the button area slides in.
		showAnimation(addBtncontent, 1);

		setOutsideTouchable(true);
		setFocusable(true);
		// Outside touches and focus must be set before showing, so that a tap outside or the back
		// key dismisses the popup.
		showAtLocation(parent, Gravity.BOTTOM, 0, statusBarHeight);
	}

	@Override
	public void onClick(View v) {
	    // A transaction is begun for every click but is committed only in the add1, add2 and add5
	    // branches.
	    FragmentManager fm = mContext.getSupportFragmentManager();
	    FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.add1:
			CreateFamilyFragment createFamilyFragment = new CreateFamilyFragment();
			Bundle bundle = new Bundle();
			// add1 and add2 open the same fragment; the isCreate flag chooses create (true) or
			// join (false). Only create also passes headImageUrl.
			bundle.putBoolean("isCreate", true);
			bundle.putString("userId", userId);
			bundle.putString("headImageUrl", headImageUrl);
			bundle.putBoolean("isGuide", isGuide);
			bundle.putString("userName", userName);
			createFamilyFragment.setArguments(bundle);
			transaction.add(R.id.containter, createFamilyFragment);
			transaction.addToBackStack(null);
		    transaction.commit();
		    dismiss();
		    break;
		case R.id.add2:
			CreateFamilyFragment createFamilyFragment1 = new CreateFamilyFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putBoolean("isCreate", false);
			bundle1.putString("userId", userId);
			bundle1.putBoolean("isGuide", isGuide);
			bundle1.putString("userName", userName);
			createFamilyFragment1.setArguments(bundle1);
			transaction.add(R.id.containter, createFamilyFragment1);
			transaction.addToBackStack(null);
		    transaction.commit();
		    dismiss();
		    break;
		case R.id.add6:
			final CommonDialog dialog = new CommonDialog(mContext, 
					"删除家庭", "您确定要删除当前家庭吗？", "取消", "确定");
			dialog.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes first. If the network is unavailable, nothing else happens
					// and no message is shown.
					dismiss();
					dialog.dismiss();
					if (Util.isNetworkAvailable(mContext)) {
						final LoadingDialog loadingDialog = new LoadingDialog(mContext);
						loadingDialog.show();
						new Thread(){
							public void run() {
								super.run();
								// The request runs off the UI thread. The presenter receives this
								// popup as the Family callback and the loading dialog, and the
								// result arrives through ondeletefamily.
								presenter.deleteFamily(RequestUrl.deleteFamilyUrl, familyId,MainAddPopWindow.this,loadingDialog);
							};
						}.start();
					}
				}
			});
			dialog.show();
			break;
		case R.id.exit_family:
			final CommonDialog quitDialog = new CommonDialog(mContext, 
					"退出家庭", "您确定要退出当前家庭吗？", "取消", "确定");
			quitDialog.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quitDialog.dismiss();
				}
			});
			quitDialog.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					quitDialog.dismiss();
					if(Util.isNetworkAvailable(mContext)){
						final LoadingDialog loadingDialog = new LoadingDialog(mContext);
						loadingDialog.show();
						new Thread(){
							public void run() {
								super.run();
								// As with delete, the result of quitting arrives through the
								// Family callback getFamilyFinish.
								presenter.quitFamily(RequestUrl.quitFamilyUrl, userId, familyId,MainAddPopWindow.this,loadingDialog);
							};
						}.start();
					}
				}
			});
			quitDialog.show();
		 	break;
		case R.id.add4:
			// add4 is only visible to owners anyway; the check makes a non-owner click do nothing.
			if(isOwner){//族长可以看见 邀请家人
			Intent intent = new Intent(mContext,CreatememberActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("userId", userId);
			bundle2.putString("familyId", familyId);
			intent.putExtras(bundle2);
			mContext.startActivity(intent);
			}
			break;
		case R.id.add5:
			ShareFragment shareFragment = new ShareFragment();
			Bundle b = new Bundle();
			b.putString("familyId", familyId);
			shareFragment.setArguments(b);
			transaction.add(R.id.containter, shareFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			dismiss();
			break;
		}
	}

	/**
	 * Hides the view, then after step times 50 ms shows it and animates translationY from 600 px
	 * to 0 over 400 ms. KickBackAnimator is used as the evaluator, so it shapes the values along
	 * that path.
	 */
	private void showAnimation(final View view, int step) {
		view.setVisibility(View.INVISIBLE);
		mHandler.postDelayed(new Runnable() {
			public void run() {

				view.setVisibility(View.VISIBLE);
				ValueAnimator fadeAnim = ObjectAnimator.ofFloat(view,"translationY", 600, 0);
				fadeAnim.setDuration(400);

				KickBackAnimator kickAnimator = new KickBackAnimator();
				kickAnimator.setDuration(180);
				fadeAnim.setEvaluator(kickAnimator);
				fadeAnim.start();
			}
		}, step * 50);
	}

	@Override
	public void getFamilyFinish() {
		UIUtil.toast(mContext, "退出家庭成功", true);
		updateViewPagerFragment();
	}

	@Override
	public void ondeletefamily(boolean isSuccess) {
		if(isSuccess){
			UIUtil.toast(mContext, "删除家庭成功", true);
		}else{
			UIUtil.toast(mContext, "刪除家庭失败", false);
		}
		updateViewPagerFragment();
	}
	
	/**
	 * Looks up the fragment by the tag "viewPagerFragment". findFragmentByTag returns null when no
	 * fragment has that tag, and whatever it returns is passed straight to mainUPdate.
	 */
	private void updateViewPagerFragment(){
		MainActivity home = (MainActivity)mContext;
		FragmentManager fManager =home.getSupportFragmentManager();
		ViewPagerFragment viewPagerFragment= (ViewPagerFragment) fManager.findFragmentByTag("viewPagerFragment");
		home.mainUPdate(viewPagerFragment);
	}
}
