/*
 * Shows a short self-dismissing message dialog. The constructor inflates the layout, chooses a
 * success or failure icon, shows the dialog so that back does not cancel it, and schedules a
 * dismiss after 2000 ms. show() displays it only when it is not already showing and
 * Util.isActivityRunning reports the owning Activity's class as running. dismiss() acts only while
 * it is showing.
 */
package com.valdenia.family.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.util.Util;

public class ToastDialog extends Dialog {
	private ImageView mIvLoading;
	private TextView mTvMsg;
	/**
	 * new Handler() binds to the constructing thread's Looper, so the delayed dismiss runs on that
	 * thread.
	 */
	Handler handler = new Handler();
	boolean isSuccess;
	String message;
	Context context;
	public ToastDialog(Context context,boolean isSuccess,String message) {
		super(context, R.style.progress_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.dialog_scale_anim);
		this.setContentView(R.layout.dialog_loading);
		this.isSuccess = isSuccess;
		this.message = message;
		this.context = context;
		setViews();
		// Back cannot cancel the dialog, but the next line still lets a touch outside close it.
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
		handler.postDelayed(runnable, 2000); 
	}

	private void setViews() {
		mIvLoading = (ImageView) findViewById(R.id.dialog_loading_iv_loading);
		mTvMsg = (TextView) findViewById(R.id.dialog_loading_tv_msg);
		
		if(isSuccess){
			mIvLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_toast_success));
		}else{
			mIvLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_toast_fail));
		}
		mTvMsg.setText(message);
	}
	@Override
	public void show() {
		if(!isShowing()){
			// The cast requires context to be an Activity.
			String className = ((Activity)context).getClass().getName();
			if(Util.isActivityRunning(context, className)){
				super.show();
			}
		}
		
	}
	public void show(boolean cancelble) {
		setCancelable(cancelble);
		show();
	}
	@Override
	public void dismiss() {
		// The guard keeps the scheduled dismiss from acting on a dialog that the user already
		// closed.
		if(isShowing()){
			super.dismiss();
		}
	}
}
