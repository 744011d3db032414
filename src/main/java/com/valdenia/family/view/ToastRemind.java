/*
 * Shows a text-only message dialog that closes itself after the given delay. It shares the loading
 * layout with the icon hidden, shows itself from the constructor so that back does not cancel it,
 * and posts a dismiss after time milliseconds. show() displays it only when Util.isActivityRunning
 * reports the owning Activity's class as running. Unlike the guarded variant, it does not check
 * isShowing in either show() or dismiss().
 */
package com.valdenia.family.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.util.Util;

public class ToastRemind extends Dialog {
	private ImageView mIvLoading;
	private TextView mTvMsg;
	Handler handler = new Handler();
	String message;
	Context context;
	public ToastRemind(Context context,String message,int time) {
		super(context, R.style.progress_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.dialog_scale_anim);
		this.setContentView(R.layout.dialog_loading);
		this.message = message;
		this.context = context;
		setViews();
		// Back cannot cancel the dialog; a touch outside still can, per the next line.
		show(false);
		setCanceledOnTouchOutside(true);
		Runnable runnable = new Runnable(){    
		    @Override    
		    public void run() {    
		    	try{
		    		dismiss();    
		    	}catch(Exception e ){
		    		e.printStackTrace();
		    	}
		    }    
		};  
		// time is in milliseconds, so 1500 closes the dialog after one and a half seconds.
		handler.postDelayed(runnable, time); 
	}

	private void setViews() {
		mIvLoading = (ImageView) findViewById(R.id.dialog_loading_iv_loading);
		mTvMsg = (TextView) findViewById(R.id.dialog_loading_tv_msg);
		
		// GONE frees the icon's space, leaving only the message.
		mIvLoading.setVisibility(View.GONE);
		
		mTvMsg.setText(message);
	}
	@Override
	public void show() {
		// The cast requires context to be an Activity.
		String className = ((Activity)context).getClass().getName();
		if(Util.isActivityRunning(context, className)){
			super.show();
		}
		
	}
	public void show(boolean cancelble) {
		setCancelable(cancelble);
		show();
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
