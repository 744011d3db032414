/*
 * Shows a full-width dialog at the bottom of the screen with up to six wheel pickers, one for each
 * list passed in, plus a unit label and an OK view. showPopWindow inflates the layout, gives list
 * i to wheel i, applies default positions and shows the dialog. Tapping OK joins the selected text
 * of the used wheels into contents, calls the listener set through setOnOKLisenter with the OK
 * view, and dismisses the dialog. Callers read the result with getContents inside that listener.
 */
package com.valdenia.family.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.jp.wheelview.WheelView;
import com.valdenia.family.R;
import com.valdenia.family.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SelectView {
	Context mContext;
	TextView tv_itemUnit;
	TextView tv_item_ok;
	WheelView mWheelView1;
	WheelView mWheelView2;
	WheelView mWheelView3;
	WheelView mWheelView4;
	WheelView mWheelView5;
	WheelView mWheelView6;
	WheelView[] mWeelViews;
	private LayoutInflater mInflater;
	/**
	 * Reset to empty on every OK tap before it is rebuilt, so it holds only the latest selection.
	 */
	public String contents="";
	/**
	 * Must be set before OK is tapped, because the OK handler calls it directly.
	 */
	OnClickListener okLisenter;
	
public void setOnOKLisenter(OnClickListener lisenter){
	this.okLisenter = lisenter;
}

private List<Integer> defaults;
	
	public String getContents() {
		return contents;
	}

	public SelectView(Context context) {
		super();
		this.mContext = context;
	}

	public void showPopWindow( final List<ArrayList<String>> lists,String unit,List<Integer> defaults) {
		mInflater = LayoutInflater.from(mContext);
		this.defaults = defaults;
		final View dateView = mInflater.inflate(R.layout.view_dialog_select, null);
		mWheelView1 = (WheelView) dateView.findViewById(R.id.itemWheel_select_1);
		mWheelView2 = (WheelView) dateView.findViewById(R.id.itemWheel_select_2);
		mWheelView3 = (WheelView) dateView.findViewById(R.id.itemWheel_select_3);
		mWheelView4 = (WheelView) dateView.findViewById(R.id.itemWheel_select_4);
		mWheelView5 = (WheelView) dateView.findViewById(R.id.itemWheel_select_5);
		mWheelView6 = (WheelView) dateView.findViewById(R.id.itemWheel_select_6);
		tv_itemUnit = (TextView) dateView.findViewById(R.id.tv_itemUnit);
		tv_item_ok = (TextView) dateView.findViewById(R.id.tv_item_ok);
		
		// Position in this array maps list i to wheel i+1, so lists may hold at most six entries.
		mWeelViews = new WheelView[]{mWheelView1,mWheelView2,mWheelView3,mWheelView4,mWheelView5,mWheelView6};

		//列表参数
		tv_itemUnit.setText(unit);
		
		// Only wheels that receive a list are made visible here; the rest keep the visibility the
		// layout gives them.
		for(int i = 0;i<lists.size();i++){
			mWeelViews[i].setData(lists.get(i));
			// A one-entry list is preselected at 0.
			if(lists.get(i).size() == 1){
				mWeelViews[i].setDefault(0);
			}
			// When defaults is non-null, its value overrides the single-entry preset, so defaults
			// needs at least lists.size() entries.
			if(Util.isNotNull(defaults)){
				mWeelViews[i].setDefault(defaults.get(i));
			}
			mWeelViews[i].setVisibility(View.VISIBLE);
		}
		
		
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(dateView);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);

		LayoutParams lp = dialogWindow.getAttributes();
		// The cast requires mContext to be an Activity.
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		lp.width = d.getWidth(); // 宽度为屏幕宽度
		lp.x = 0; // 设置X坐标
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		
		dialog.show();
		
		tv_item_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contents = "";
				// Selections are joined with no separator; wheels showing "1" and "5" give "15".
				for(int i=0;i< lists.size();i++){
					contents +=mWeelViews[i].getSelectedText();
				}
				okLisenter.onClick(tv_item_ok);
				dialog.dismiss();
			}
		});
	}
}
