/*
 * Shows a centered dialog that offers a new version. The title shows the version number, and the
 * body is split on semicolons into one text row per segment. When isMust is true, the body comes
 * from a string resource instead, the No button is hidden and outside touches do not close the
 * dialog. The buttons route through onClick to DailogCallback.
 */
package com.valdenia.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.VersionInfo;
import com.valdenia.family.util.DeviceInfoHelper;

public class VersoinDialog extends Dialog implements OnClickListener {
	Button btlNo;
	Button btnYes;
 Context context;
 DailogCallback callback;
 VersionInfo versionInfo;
 /**
  * Unboxed in the if checks, so it must be non-null.
  */
 Boolean isMust;
    public VersoinDialog( Context context,VersionInfo versionInfo, int theme, Boolean isMust ,final DailogCallback callback ){
    super( context, theme ); 
    this.context = context;
    this.callback = callback;
    this.versionInfo = versionInfo;
    this.isMust = isMust;
    // Only outside-touch cancelling is turned off here; cancelable itself is left unchanged.
    if(isMust){
    	setCanceledOnTouchOutside(false);
    }
    setContentView( R.layout.view_dailog_versoin );
    Window window = getWindow(); 
    WindowManager.LayoutParams params = window.getAttributes(); 
    params.gravity = Gravity.CENTER ; 
    window.setAttributes( params );
    initView();
    setListener();
 }

    private void setListener() {
    	btlNo.setOnClickListener(this);
    	btnYes.setOnClickListener(this);
	}

	private void initView() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_content);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("发现新版本:"+versionInfo.getVersionNum());
		
		String content = versionInfo.getContext();

		if(isMust){
			content = context.getString(R.string.update_context);
		}
		
		// Splits on an ASCII or a full-width semicolon, so "a;b；c" becomes three rows.
		String[] contentArray = content.split(";|；");
		
		for(int i=0;i<contentArray.length;i++){
			TextView textview1 = new TextView(context);
			textview1.setTextSize(16);
			textview1.setText(contentArray[i]);
			// Padding is 3 times DeviceInfoHelper.screenDensity, truncated; 2.75 gives 8 px on
			// each side.
			textview1.setPadding((int)(3*DeviceInfoHelper.screenDensity), (int)(3*DeviceInfoHelper.screenDensity), (int)(3*DeviceInfoHelper.screenDensity), (int)(3*DeviceInfoHelper.screenDensity));
			ll.addView(textview1);
		}
		btnYes = (Button) findViewById(R.id.btn_yes);
		btlNo = (Button) findViewById(R.id.btn_No);
		
		if(isMust){
			btlNo.setVisibility(View.GONE);
		}else{
			btlNo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Yes calls clickOK before dismissing, while No dismisses first and then calls
		// clickCancel; a null callback skips the call.
		case R.id.btn_yes:
			if(callback!=null){
				callback.clickOK();
			}
			dismiss();
			break;
		case R.id.btn_No:
			dismiss();
			if(callback!=null){
				callback.clickCancel();
			}
			break;
		default:
			break;
		}
	}
	
	public interface DailogCallback{
		public void clickOK();
		public void clickCancel();
	}
}
